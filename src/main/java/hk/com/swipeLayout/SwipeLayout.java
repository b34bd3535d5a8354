package hk.com.swipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that swipes open. Its first child is the actions panel (laid out at the end, e.g.
 * layout_gravity="end"), its last child the surface on top of it. Dragging the surface towards
 * the start reveals the panel; let go past half the panel's width it stays open, else it closes.
 * On an open row a tap or a drag back on the surface closes it, and the actions take taps.
 * setSwipeEnabled(false) shows the row closed; setSwipeEnabled(true) leaves an open row open.
 */
public class SwipeLayout extends FrameLayout {

    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled && getChildCount() > 1) {
            surface().animate().cancel();
            surface().setTranslationX(0);
        }
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private boolean canSwipe() {
        return swipeEnabled && getChildCount() > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canSwipe()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                return startOffset != 0 && event.getX() < surface().getRight() + startOffset;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(event)) {
                    float offset = startOffset + event.getX() - downX;
                    surface().setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, offset)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = dragging && surface().getTranslationX() < -getChildAt(0).getWidth() / 2f;
                surface().animate().translationX(open ? -getChildAt(0).getWidth() : 0).setDuration(150);
                dragging = false;
                break;
        }
        return true;
    }

    private void touchDown(MotionEvent event) {
        surface().animate().cancel();
        downX = event.getX();
        downY = event.getY();
        startOffset = surface().getTranslationX();
        dragging = false;
    }

    private boolean startDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }
}
