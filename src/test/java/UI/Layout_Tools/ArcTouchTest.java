package UI.Layout_Tools;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcTouchTest {

    /** Lays the arc out 400 x 400 with no padding: centre (200, 200). */
    private static <T extends View> T laidOut(T arc) {
        new FrameLayout(arc.getContext()).addView(arc);
        arc.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 400, 400);
        return arc;
    }

    /** A touch at the given clock angle (degrees clockwise from 12 o'clock), 150 px from the centre. */
    private static boolean touch(View arc, int action, double angle) {
        double a = Math.toRadians(angle);
        return arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                (float) (200 + 150 * Math.sin(a)), (float) (200 - 150 * Math.cos(a)), 0));
    }

    @Test
    public void colourWheelMapsTheTouchAngleToItsHue() {
        SeekArc arc = laidOut(new SeekArc(RuntimeEnvironment.getApplication(), null));
        final List<String> events = new ArrayList<>();
        arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                events.add(progress + (fromUser ? " user" : ""));
            }

            public void onStartTrackingTouch(SeekArc seekArc) {
                events.add("start");
            }

            public void onStopTrackingTouch(SeekArc seekArc) {
                events.add("stop");
            }
        });

        touch(arc, MotionEvent.ACTION_DOWN, 90);
        touch(arc, MotionEvent.ACTION_MOVE, 180);
        touch(arc, MotionEvent.ACTION_UP, 180);

        // 3 o'clock is a quarter of 0..1535, 6 o'clock the start of the cyan band (768)
        assertEquals(List.of("start", "384 user", "768 user", "stop"), events);
    }

    @Test
    public void dualArcMovesTheNearerThumbWithinItsBounds() {
        DualSeekArc arc = laidOut(new DualSeekArc(RuntimeEnvironment.getApplication(), null));
        arc.setTouchInSide(true);
        arc.setProgress(90, "2");
        arc.setProgress(30, "1");

        // the arc runs from 225 degrees (0) over the top to 135 degrees (120): 9 o'clock is 20
        touch(arc, MotionEvent.ACTION_DOWN, 270);
        assertEquals(20, arc.getProgress(1));
        // dragged past the upper thumb, the lower one stops on it
        touch(arc, MotionEvent.ACTION_MOVE, 90);
        touch(arc, MotionEvent.ACTION_UP, 90);
        assertEquals(90, arc.getProgress(1));
        assertEquals(90, arc.getProgress(2));

        // in the gap at the bottom a touch takes the nearer end: 160 degrees is past the top end
        touch(arc, MotionEvent.ACTION_DOWN, 160);
        touch(arc, MotionEvent.ACTION_UP, 160);
        assertEquals(90, arc.getProgress(1));
        assertEquals(120, arc.getProgress(2));

        // not in edit mode: the bounds don't move
        arc.setEnabled(false);
        touch(arc, MotionEvent.ACTION_DOWN, 200);
        assertEquals(90, arc.getProgress(1));
    }
}
