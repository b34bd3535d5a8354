package hk.com.swipeLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {

    private SwipeLayout row;
    private View surface;
    private boolean surfaceClicked;

    /** A 400 x 100 row: a 100 px actions panel at the end, under a clickable surface. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        row = new SwipeLayout(activity, null);
        row.addView(new View(activity), new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        surface = new View(activity);
        surface.setOnClickListener(v -> surfaceClicked = true);
        row.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout list = new FrameLayout(activity);
        list.addView(row, new FrameLayout.LayoutParams(400, 100));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void gesture(float... xs) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
        for (int i = 1; i < xs.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDragOpensTheRowAndATapClosesIt() {
        gesture(300, 280, 240);  // 60 px, past half the panel
        assertEquals(-100, surface.getTranslationX(), 0);

        gesture(50);
        assertEquals(0, surface.getTranslationX(), 0);
        assertFalse(surfaceClicked);

        gesture(300, 280, 270);  // 30 px: springs back
        assertEquals(0, surface.getTranslationX(), 0);
    }

    @Test
    public void aRowWithSwipeOffStaysClosed() {
        row.setSwipeEnabled(false);
        gesture(300, 280, 200);
        assertEquals(0, surface.getTranslationX(), 0);
    }
}
