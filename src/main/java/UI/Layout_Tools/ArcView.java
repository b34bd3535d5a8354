package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The circle-arc slider the arc widgets share. Angles run clockwise from 12 o'clock; the arc starts
 * at startAngle and spans sweepAngle, inside the padding. A touch maps to the progress of its
 * angle, from 0 to max; in the gap of a partial arc it takes the nearer end.
 */
abstract class ArcView extends View {

    final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int max;
    boolean touchInside = true;
    private final float startAngle, sweepAngle;
    private final RectF oval = new RectF();
    private boolean tracking;

    ArcView(Context context, AttributeSet attrs, int max, float startAngle, float sweepAngle) {
        super(context, attrs);
        this.max = max;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.LTGRAY);
        thumbPaint.setStrokeWidth(3);
        setArcWidth((int) (12 * getResources().getDisplayMetrics().density));
    }

    public void setArcWidth(int arcWidth) {
        arcPaint.setStrokeWidth(arcWidth);
        invalidate();
    }

    /** A gradient round the arc: its first colour at the arc's start. */
    void setArcShader(Shader shader) {
        Matrix rotation = new Matrix();
        rotation.setRotate(startAngle - 90);
        shader.setLocalMatrix(rotation);
        arcPaint.setShader(shader);
        invalidate();
    }

    float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
    }

    int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        double fromStart = ((angle - startAngle) % 360 + 360) % 360;
        if (fromStart > sweepAngle) {
            fromStart = fromStart - sweepAngle < 360 - fromStart ? sweepAngle : 0;
        }
        return (int) Math.round(fromStart / sweepAngle * max);
    }

    /** Where a progress lies on the arc, from the centre (the canvas origin in onDraw's helpers). */
    PointF pointAt(float progress) {
        double angle = Math.toRadians(startAngle + sweepAngle * progress / max);
        return new PointF((float) (radius() * Math.sin(angle)), (float) (-radius() * Math.cos(angle)));
    }

    void drawArc(Canvas canvas, float fromProgress, float toProgress, Paint paint) {
        canvas.drawArc(oval, startAngle - 90 + sweepAngle * fromProgress / max,
                sweepAngle * (toProgress - fromProgress) / max, false, paint);
    }

    /** A thumb drawable has its bounds centred on (0, 0); without one a white dot ringed in grey is drawn. */
    void drawThumb(Canvas canvas, Drawable thumb, float progress) {
        PointF p = pointAt(progress);
        if (thumb == null) {
            float r = arcPaint.getStrokeWidth() * 0.6f;
            thumbPaint.setStyle(Paint.Style.FILL);
            thumbPaint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, r, thumbPaint);
            thumbPaint.setStyle(Paint.Style.STROKE);
            thumbPaint.setColor(Color.GRAY);
            canvas.drawCircle(p.x, p.y, r, thumbPaint);
            return;
        }
        canvas.save();
        canvas.translate(p.x, p.y);
        thumb.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        oval.set(-r, -r, r, r);
        canvas.save();
        canvas.translate(centerX(), centerY());
        drawArc(canvas, 0, max, arcPaint);
        drawOverArc(canvas);
        canvas.restore();
    }

    /** Draws progress, thumbs and marks, with the canvas origin at the arc's centre. */
    abstract void drawOverArc(Canvas canvas);

    abstract void onTouchStart(int progress);

    abstract void onTouchProgress(int progress);

    abstract void onTouchStop();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - centerX(), dy = event.getY() - centerY();
                if (!touchInside && Math.hypot(dx, dy) < radius() - arcPaint.getStrokeWidth()) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                onTouchStart(progressAt(event.getX(), event.getY()));
                onTouchProgress(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) onTouchProgress(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    onTouchStop();
                }
                return true;
        }
        return true;
    }
}
