package com.solrinor.camera.baseView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/**
 * Tints the status bar of an activity with a colour resource while tinting is enabled; disabled,
 * the bar is transparent.
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean enabled = false;
    private int color = Color.TRANSPARENT;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void setStatusBarTintResource(int colorRes) {
        color = window.getContext().getResources().getColor(colorRes);
        apply();
    }

    private void apply() {
        window.setStatusBarColor(enabled ? color : Color.TRANSPARENT);
    }
}
