/*
 * Adds a thumb over a fixed two-tone gradient ring to the shared arc slider, storing each touched
 * step, redrawing and reporting it to the listener. progress starts at 0 and changes only through
 * touches.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

/**
 * The white (colour temperature) wheel: a full circle from 12 o'clock clockwise, 0 to getMax().
 * Its colours follow AppUnity.progressWhiteToRGB: white to warm 0xff9227 on the first half, cool
 * 0xc6eaff back to white on the second.
 */
public class SeekArcWhite extends ArcView {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArcWhite seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArcWhite seekArc);

        void onStopTrackingTouch(SeekArcWhite seekArc);
    }

    private OnSeekArcChangeListener listener;
    private boolean thumbVisible = true;
    private int progress;

    public SeekArcWhite(Context context, AttributeSet attrs) {
        super(context, attrs, 100, 0, 360);
        // The repeated 0.5 position makes a hard edge where warm jumps to cool, at step 50, which
        // is 6 o'clock once setArcShader turns the gradient to start at the top.
        setArcShader(new SweepGradient(0, 0, new int[]{0xffffffff, 0xffff9227, 0xffc6eaff, 0xffffffff},
                new float[]{0, 0.5f, 0.5f, 1}));
    }

    public int getMax() {
        return max;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbVisible(boolean visible) {
        thumbVisible = visible;
        invalidate();
    }

    @Override
    void drawOverArc(Canvas canvas) {
        // Always the base class's white dot; this wheel takes no thumb drawable.
        if (thumbVisible) drawThumb(canvas, null, progress);
    }

    @Override
    void onTouchStart(int progress) {
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    void onTouchProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }

    @Override
    void onTouchStop() {
        if (listener != null) listener.onStopTrackingTouch(this);
    }
}
