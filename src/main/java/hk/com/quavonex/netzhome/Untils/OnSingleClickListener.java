package hk.com.quavonex.netzhome.Untils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes clicks closer than MIN_CLICK_INTERVAL ms to the last one it let
 * through as the same click, so a double tap opens one screen, not two.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(v);
    }
}
