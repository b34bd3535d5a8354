/*
 * Builds the buttons once in the constructor, each a 40dp view with an oval background, and routes
 * every tap to the single listener with that button's position in colors.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A centred row of round buttons, one per colour; a tap reports the colour's index.
 */
public class PresetColorButtons extends LinearLayout {

    public interface OnColorButtonClick {
        void onClick(int index, View view);
    }

    public PresetColorButtons(Context context, int[] colors, final OnColorButtonClick listener) {
        super(context);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < colors.length; i++) {
            // A per-iteration final copy, which the anonymous listener needs and which gives each
            // button its own position rather than the loop's last value.
            final int index = i;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors[i]);
            // The 1dp grey ring is cut to whole pixels, e.g. 1 px at density 1.5.
            circle.setStroke((int) density, 0xFFBBBBBB);
            View button = new View(context);
            button.setBackground(circle);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(index, v);
                }
            });
            LayoutParams params = new LayoutParams((int) (40 * density), (int) (40 * density));
            // 8dp on every side, so neighbouring buttons sit 16dp apart.
            params.setMargins((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
            addView(button, params);
        }
    }
}
