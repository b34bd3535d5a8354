/*
 * Extends the shared arc slider with twelve one-hour steps over a full circle and keeps the start
 * and end hour of a period in public fields. The base class feeds touches through onTouchStart,
 * onTouchProgress and onTouchStop. onTouchProgress and setProgress both end in setHour, which
 * writes whichever hour setState chose, redraws and reports it to the listener. drawOverArc runs
 * inside the base onDraw with the origin at the centre and lays the period, the two marks and the
 * hour numbers over the background ring.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * A 12-hour dial for an alarm period. startHour and endHour are dial positions 0..11 (0 is the
 * 12 o'clock mark); setState(true) makes touches and setProgress move the start hour, false the
 * end hour. The period runs clockwise from start to end; the hour being set has the filled mark.
 */
public class CameraTimePicker extends ArcView {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(CameraTimePicker seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(CameraTimePicker seekArc);

        void onStopTrackingTouch(CameraTimePicker seekArc);
    }

    public int startHour;
    public int endHour;
    private boolean isFrom = true;
    private OnSeekArcChangeListener listener;
    private final Paint periodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraTimePicker(Context context, AttributeSet attrs) {
        // Twelve steps over 360 degrees from 12 o'clock, so each hour is 30 degrees; progressAt
        // can still return 12 for a touch just left of the top, and the % 12 in onTouchProgress
        // folds that to 0.
        super(context, attrs, 12, 0, 360);
        arcPaint.setColor(0x66FFFFFF);
        periodPaint.setStyle(Paint.Style.STROKE);
        periodPaint.setColor(0xCCFFFFFF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getDensity());
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public void setScaledSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setStartHour(int hour) {
        // % 12 turns 12 into 0 and 13 into 1; unlike setHour this neither notifies the listener
        // nor depends on setState.
        startHour = hour % 12;
        invalidate();
    }

    public void setEndHour(int hour) {
        endHour = hour % 12;
        invalidate();
    }

    public void setState(boolean isFrom) {
        this.isFrom = isFrom;
        invalidate();
    }

    public void setProgress(int hour) {
        setHour(hour % 12, false);
    }

    public void updateInformation() {
        invalidate();
    }

    private void setHour(int hour, boolean fromUser) {
        if (isFrom) startHour = hour;
        else endHour = hour;
        invalidate();
        // setProgress passes fromUser false and touches pass true, so the listener can tell them
        // apart.
        if (listener != null) listener.onProgressChanged(this, hour, fromUser);
    }

    @Override
    void drawOverArc(Canvas canvas) {
        // Copied on every draw so a later setArcWidth also widens the period.
        periodPaint.setStrokeWidth(arcPaint.getStrokeWidth());
        // A period that wraps past 12 is drawn up to end + 12: start 10, end 2 becomes 10 to 14, a
        // 120-degree sweep; equal hours give a zero sweep.
        drawArc(canvas, startHour, endHour < startHour ? endHour + 12 : endHour, periodPaint);
        drawMark(canvas, startHour, isFrom);
        drawMark(canvas, endHour, !isFrom);
        for (int hour = 0; hour < 12; hour++) {
            PointF p = pointAt(hour);
            // Numbers sit on the ring itself and are drawn last so they lie over the marks; adding
            // a third of the text size lowers the baseline so the digits centre on the point.
            canvas.drawText(hour == 0 ? "12" : String.valueOf(hour), p.x, p.y + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private void drawMark(Canvas canvas, int hour, boolean selected) {
        PointF p = pointAt(hour);
        markPaint.setColor(selected ? 0xFFFF9800 : Color.WHITE);
        canvas.drawCircle(p.x, p.y, arcPaint.getStrokeWidth() / 2, markPaint);
    }

    @Override
    void onTouchStart(int progress) {
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    void onTouchProgress(int progress) {
        setHour(progress % 12, true);
    }

    @Override
    void onTouchStop() {
        if (listener != null) listener.onStopTrackingTouch(this);
    }
}
