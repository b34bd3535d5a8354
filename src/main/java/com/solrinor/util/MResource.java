package com.solrinor.util;

import android.content.Context;

/**
 * Looks up the host app's resources by type and name, so the SDK's screens carry no R class of
 * their own. An unknown name gives 0.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
