/*
 * Builds a rounded dark panel once in the private constructor and reuses it. show() attaches it to
 * the activity's decor view and, with a positive delay, posts hide on the main-thread handler;
 * cancel1() drops that pending post and detaches the panel. The factories differ only in where the
 * text comes from and whether an icon or a spinner leads it.
 */
package com.solrinor.camera.baseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A toast-like hint laid over the activity: a text with an icon or a spinner, shown at mGravity
 * until cancel1() or, when setDelayed was given, until that many milliseconds have passed.
 */
public class OnScreenHint {

    /**
     * Read when show() builds the layout params, so a change takes effect on the next show.
     */
    public int mGravity = Gravity.CENTER;

    private final Activity activity;
    private final LinearLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            cancel1();
        }
    };
    private int delay = 0;

    private OnScreenHint(Context context, String text, int iconRes, boolean progress) {
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC222222);
        background.setCornerRadius(pad / 2f);
        view.setBackground(background);
        // The spinner wins over the icon, and iconRes 0 means no icon; both are 24dp squares,
        // twice the 12dp padding.
        if (progress) {
            view.addView(new ProgressBar(context), new LinearLayout.LayoutParams(pad * 2, pad * 2));
        } else if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            view.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        }
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(pad / 2, 0, 0, 0);
        textView.setText(text);
        view.addView(textView);
    }

    public static OnScreenHint makeText(Context context, String text) {
        return new OnScreenHint(context, text, 0, false);
    }

    public static OnScreenHint makeText(Context context, String text, int iconRes) {
        return new OnScreenHint(context, text, iconRes, false);
    }

    public static OnScreenHint makeText(Context context, int textRes, int iconRes) {
        return new OnScreenHint(context, context.getString(textRes), iconRes, false);
    }

    public static OnScreenHint makeProgressText(Context context, String text) {
        return new OnScreenHint(context, text, 0, true);
    }

    public void setDelayed(int delay) {
        this.delay = delay;
    }

    public void show() {
        // Detaching first lets show() be called again on a hint that is up, since addView rejects
        // a view that already has a parent, and it also drops any hide still pending from the last
        // show.
        cancel1();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        // A delay of 0, the default, leaves the hint up until cancel1().
        if (delay > 0) {
            handler.postDelayed(hide, delay);
        }
    }

    public void cancel1() {
        // Removing the callback stops a timer from an earlier show hiding a later one; calling
        // this when nothing is shown changes nothing.
        handler.removeCallbacks(hide);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
