/*
 * Sends a message to Android's debug log under the given tag.
 */
package com.solrinor.log;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
