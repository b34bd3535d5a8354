package UI.Layout_Tools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class UIListeners {

    /**
     * While one of the buttons is pressed it is tinted with the colour; the touch still goes on to
     * its click listener. Null buttons are skipped.
     */
    public static void setBtnOnTouch(Context context, int colorResId, ImageView... buttons) {
        final int color = ContextCompat.getColor(context, colorResId);
        View.OnTouchListener tint = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).clearColorFilter();
                        break;
                }
                return false;
            }
        };
        for (ImageView button : buttons) {
            if (button != null) button.setOnTouchListener(tint);
        }
    }
}
