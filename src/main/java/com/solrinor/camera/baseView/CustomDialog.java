package com.solrinor.camera.baseView;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given theme. Its caller puts the layout into the window itself and binds the
 * views there, so the dialog never sets content of its own.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
    }
}
