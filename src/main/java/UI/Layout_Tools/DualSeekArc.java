/*
 * Adds a two-thumb range to the shared arc slider. Touches from the base class pick a thumb in
 * onTouchStart, then move it in onTouchProgress until onTouchStop, while setProgress and
 * getProgress work on the same low and high fields from code. movingLow is the only state carried
 * between those touch calls.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A 270-degree arc, open at the bottom, with two thumbs: "1" the lower bound, "2" the upper, each
 * 0 to 120 from the left end clockwise. A touch moves the nearer thumb, which cannot pass the
 * other; setProgress places a thumb anywhere in 0..120. The span between them is drawn in
 * progress width.
 */
public class DualSeekArc extends ArcView {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(DualSeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(DualSeekArc seekArc);

        void onStopTrackingTouch(DualSeekArc seekArc);
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekArcChangeListener listener;
    private int low, high;
    private Drawable lowThumb, highThumb;
    private boolean movingLow;

    public DualSeekArc(Context context, AttributeSet attrs) {
        // 120 steps over 270 degrees starting at 225, so each step is 2.25 degrees and a touch in
        // the 90-degree gap snaps to the nearer end.
        super(context, attrs, 120, 225, 270);
        // A press closer to the centre than the radius minus the stroke width is not taken, so
        // only the ring itself starts a drag.
        touchInside = false;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFFFF9800);
        // Copied once here, so a later setArcWidth does not change it; setProgressWidth does.
        progressPaint.setStrokeWidth(arcPaint.getStrokeWidth());
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress(int which) {
        return which == 1 ? low : high;
    }

    public void setProgress(int value, String which) {
        // Clamps into 0..max, so 150 becomes 120 and -5 becomes 0; any label other than "1", null
        // included, sets the upper thumb.
        value = Math.max(0, Math.min(max, value));
        if ("1".equals(which)) low = value;
        else high = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, value, false);
    }

    public void setThumbImages(Drawable thumb, String which) {
        if ("1".equals(which)) lowThumb = thumb;
        else highThumb = thumb;
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTouchInSide(boolean touchInside) {
        this.touchInside = touchInside;
    }

    @Override
    void drawOverArc(Canvas canvas) {
        drawArc(canvas, low, high, progressPaint);
        drawThumb(canvas, lowThumb, low);
        drawThumb(canvas, highThumb, high);
    }

    @Override
    void onTouchStart(int progress) {
        // Ties go to the upper thumb unless the touch lies below low: with both at 40, a touch at
        // 30 moves the lower one and a touch at 50 the upper one.
        movingLow = Math.abs(progress - low) < Math.abs(progress - high) || progress < low;
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    void onTouchProgress(int progress) {
        // Clamping at the other thumb keeps low <= high during a drag, and the listener receives
        // the clamped value.
        if (movingLow) low = progress = Math.min(progress, high);
        else high = progress = Math.max(progress, low);
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }

    @Override
    void onTouchStop() {
        if (listener != null) listener.onStopTrackingTouch(this);
    }
}
