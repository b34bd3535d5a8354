package hk.com.quavonex.netzhome.Untils;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that drops item clicks closer than OnSingleClickListener's interval to
 * the last one it let through.
 */
public abstract class OnSingleClickItemListener implements AdapterView.OnItemClickListener {

    private long lastClickTime = -OnSingleClickListener.MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v, int position);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < OnSingleClickListener.MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(view, position);
    }
}
