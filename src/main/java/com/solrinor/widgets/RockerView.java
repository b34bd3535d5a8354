/*
 * Touch events drive everything: a touch down calls onStart and moves the knob, moves keep moving
 * it, and a lift or cancel centres the knob and calls onFinish. moveKnob holds the finger's offset
 * from the centre within two thirds of the pad's radius. It stores that offset for onDraw, reports
 * the distance level, and reports the direction only when the callback mode is
 * CALL_BACK_MODE_MOVE.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a round pad with a knob that follows the finger within the pad. Listeners hear
 * when a touch starts and ends, which way the knob points (in 4-way mode rotated by 45 degrees:
 * four quarter sectors centred on left, right, up and down) and how far it is out, as a level
 * from 0 at the centre to 10 at the rim.
 */
public class RockerView extends View {

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE
    }

    public enum DirectionMode {
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    public interface OnDistanceLevelListener {
        void onDistanceLevel(int level);
    }

    /**
     * The level scale: a knob at its travel limit gives 10.
     */
    private static final int LEVELS = 10;

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBackMode callBackMode;
    private OnShakeListener shakeListener;
    private OnDistanceLevelListener distanceLevelListener;
    /**
     * The knob's offset from the view's centre in pixels; (0, 0) is centred.
     */
    private float knobX, knobY;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padPaint.setColor(0x66FFFFFF);
        knobPaint.setColor(Color.rgb(0x20, 0x80, 0xD0));
    }

    public void setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
    }

    public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
        shakeListener = listener;
    }

    public void setOnDistanceLevelListener(OnDistanceLevelListener listener) {
        distanceLevelListener = listener;
    }

    /**
     * The pad's radius is half the shorter side of the view.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, padPaint);
        // The knob's radius is a third of the pad's, so at the travel limit of two thirds its edge
        // touches the rim.
        canvas.drawCircle(cx + knobX, cy + knobY, r / 3, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (shakeListener != null) {
                    shakeListener.onStart();
                }
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the knob snaps back and redraws; no level or direction is sent for
                // the release.
                knobX = knobY = 0;
                invalidate();
                if (shakeListener != null) {
                    shakeListener.onFinish();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveKnob(float x, float y) {
        // The travel limit; a 300-pixel view has a pad radius of 150 and a limit of 100.
        float r = radius() * 2 / 3;
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        // A finger farther out is pulled back along the same line: with a limit of 100, a finger
        // at (200, 0) puts the knob at (100, 0).
        if (distance > r) {
            dx = (float) (dx * r / distance);
            dy = (float) (dy * r / distance);
            distance = r;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
        // The level is truncated, so 55 of 100 gives 5; the r > 0 check covers a view with no size
        // yet.
        int level = r > 0 ? (int) (distance * LEVELS / r) : 0;
        if (distanceLevelListener != null) {
            distanceLevelListener.onDistanceLevel(level);
        }
        if (shakeListener != null && callBackMode == CallBackMode.CALL_BACK_MODE_MOVE) {
            // Level 0, under a tenth of the travel, is reported as centre whatever the angle.
            shakeListener.direction(level == 0 ? Direction.DIRECTION_CENTER : direction(dx, dy));
        }
    }

    private static Direction direction(float dx, float dy) {
        // Screen y grows downward, so positive angles point down, and adding 360 maps them to 0 to
        // 360; (0, 50) gives 90 and DOWN.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        if (angle < 45 || angle >= 315) {
            return Direction.DIRECTION_RIGHT;
        } else if (angle < 135) {
            return Direction.DIRECTION_DOWN;
        } else if (angle < 225) {
            return Direction.DIRECTION_LEFT;
        }
        return Direction.DIRECTION_UP;
    }
}
