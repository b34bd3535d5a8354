/*
 * Adds one thumb and an optional rainbow ring to the shared arc slider. The base class turns each
 * touch into a step, and onTouchProgress stores it, redraws and tells the listener. progress
 * starts at 0 and changes only through touches.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * The colour wheel: a full circle whose progress, 0 to 1535 from 12 o'clock clockwise, is the hue
 * that AppUnity.progressColorToRGB reads (six 256-wide bands, red - yellow - green - cyan - blue -
 * magenta). RGBMode(true) paints the arc in those colours.
 */
public class SeekArc extends ArcView {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private OnSeekArcChangeListener listener;
    private Drawable thumb;
    private boolean thumbVisible = true;
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        // 1535 steps over 360 degrees; a touch just left of 12 o'clock rounds to 1535, one exactly
        // at 12 to 0.
        super(context, attrs, 1535, 0, 360);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbImage(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public void setThumbVisible(boolean visible) {
        thumbVisible = visible;
        invalidate();
    }

    public void RGBMode(boolean on) {
        if (on) {
            // Centred on (0, 0) because onDraw moves the origin to the ring's centre; null
            // positions space the seven colours evenly, and red at both ends closes the loop
            // without a seam.
            setArcShader(new SweepGradient(0, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        } else {
            // Without a shader the ring falls back to the light grey set in the base class;
            // invalidate is called here because only setArcShader does it itself.
            arcPaint.setShader(null);
            invalidate();
        }
    }

    @Override
    void drawOverArc(Canvas canvas) {
        if (thumbVisible) drawThumb(canvas, thumb, progress);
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
