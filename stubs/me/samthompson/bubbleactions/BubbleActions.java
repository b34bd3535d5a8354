/*
 * Stand-in for me.samthompson.bubbleactions.BubbleActions, which no registry serves. Written from
 * the app's calls: on(view).addAction(label, icon, callback)...show() pops up a row of the actions
 * (icon over label) at the view; choosing one closes the pop-up and runs its callback.
 */
package me.samthompson.bubbleactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each action's label, icon and callback at the same index of three parallel lists; show()
 * turns them, in the order they were added, into a row of TextViews inside a focusable PopupWindow
 * whose top sits at the anchor's vertical middle.
 */
public final class BubbleActions {

    private final View anchor;
    private final List<CharSequence> labels = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    private BubbleActions(View anchor) {
        this.anchor = anchor;
    }

    public static BubbleActions on(View view) {
        return new BubbleActions(view);
    }

    public BubbleActions addAction(CharSequence label, int drawableRes, Callback callback) {
        labels.add(label);
        icons.add(drawableRes);
        callbacks.add(callback);
        return this;
    }

    public void show() {
        Context context = anchor.getContext();
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setStroke(1, Color.GRAY);
        bubble.setCornerRadius(3 * padding);
        row.setBackground(bubble);
        row.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int i = 0; i < labels.size(); i++) {
            final Callback callback = callbacks.get(i);
            TextView action = new TextView(context);
            action.setText(labels.get(i));
            action.setTextColor(Color.DKGRAY);
            action.setGravity(Gravity.CENTER);
            action.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
            action.setPadding(padding, 0, padding, 0);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    callback.doAction();
                }
            });
            row.addView(action);
        }
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() / 2);
    }
}
