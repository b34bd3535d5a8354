/*
 * Draws the view's image as a circle on top of a filled border circle, with an optional small
 * badge and text placed towards the lower right. onMeasure stores the measured width minus the
 * border on both sides in viewWidth, and onDraw takes the circle centre and radius from viewWidth,
 * so a draw before the first measure works with 0. Each onDraw reloads the bitmap from the current
 * drawable, scales it to the canvas and paints it through a BitmapShader.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import hk.com.quavonex.netzhome.R;

/**
 * A subclass of {@link AppCompatImageView} that shows a circle {@link Bitmap}
 * with a border and an optional bubble with text.
 */
public class CustomCircleImageView extends AppCompatImageView {

    private BitmapShader shader;
    private Bitmap image, cornerDrawable;
    private Paint paint, paintBorder;
    /**
     * Border thickness in pixels: onMeasure subtracts it twice from each side, and onDraw shifts
     * the circle centre by it once.
     */
    private int borderWidth = 5;
    private int viewWidth;
    private int viewHeight;
    private int color;
    private int cornerImage;
    private Paint textPaint;
    private String text;
    private Boolean isShowBubble = false;
    private Context mContext;

    public CustomCircleImageView(Context context) {
        super(context);
        setup();
        mContext = context;
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();

    }

    public CustomCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setup();
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn at its
     * intrinsic size into a new ARGB_8888 bitmap, and Bitmap.createBitmap rejects a width or
     * height of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public int getColor() {
        return color;
    }

    /**
     * Only stores the value; the border paint keeps its colour until setBorderColor is called.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getCornerImage() {
        return cornerImage;
    }

    /**
     * Decodes at once, so cornerDrawable follows the new resource id without waiting for a draw.
     */
    public void setCornerImage(int cornerImage) {
        this.cornerImage = cornerImage;
        cornerDrawable = BitmapFactory.decodeResource(getResources(), cornerImage);
    }

    public Bitmap getCornerDrawable() {
        return cornerDrawable;
    }

    public void setCornerDrawable(Bitmap cornerDrawable) {
        this.cornerDrawable = cornerDrawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getShowBubble() {
        return isShowBubble;
    }

    public void setShowBubble(Boolean showBubble) {
        isShowBubble = showBubble;
    }

    private void setup() {
        // init paint
        color =  getResources().getColor(R.color.white);
        cornerImage = R.drawable.change_pic;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white));
        // 12 sp turned into pixels with the display metrics, so the text follows the user's font
        // scale.
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);

        paint = new Paint();
        paint.setAntiAlias(true);
        cornerDrawable = BitmapFactory.decodeResource(getResources(), cornerImage);

        // init paint border
        paintBorder =  new Paint();
        setBorderColor(color);
        paintBorder.setAntiAlias(true);

    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        // paintBorder is null only before setup creates it; the redraw is requested either way.
        if (paintBorder != null)
            paintBorder.setColor(borderColor);

        this.invalidate();
    }

    private void loadBitmap() {
        // The cast needs the drawable to be a BitmapDrawable or null; when it is null, image keeps
        // the bitmap an earlier draw loaded.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

        if (bitmapDrawable != null)
            image = bitmapDrawable.getBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        loadBitmap();

        if (image != null) {
            // The bitmap is stretched to the whole canvas without keeping its aspect ratio, so
            // shader pixels line up with canvas pixels from the top-left corner.
            shader = new BitmapShader(Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Setting the shader into the paint.
            paint.setShader(shader);

            // With an exact 110 by 110 spec and the default border of 5, viewWidth is 100 and
            // circleCenter 50; both circles are centred at 55, the border circle has radius 55 and
            // the image circle 50, leaving a 5 px ring.
            int circleCenter = viewWidth / 2;
            // Draw the border circle
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, viewWidth/2 + borderWidth, paintBorder);

            // Draw the image circle inside the border
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter, paint);

            if (isShowBubble) {
                // The badge is a square a quarter of the canvas height wide, with its top-left
                // corner at a quarter height plus circleCenter on both axes; at 110 px it is 27 px
                // wide and spans 77 to 104.
                canvas.drawBitmap(Bitmap.createScaledBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.accent_circle)), canvas.getHeight() / 4, canvas.getHeight() / 4, false),
                                  canvas.getHeight() / 4 + circleCenter,
                                  canvas.getHeight() / 4 + circleCenter,
                                  paint);

                // At 110 px the text is anchored at about x 90.7 with its baseline at y 98.4;
                // centre alignment puts it near the badge centre at 90.5.
                if (text != null)
                    canvas.drawText(text, canvas.getWidth() * 0.37f + circleCenter, canvas.getHeight() * 0.44f + circleCenter, textPaint);
            }

        }

        // The base class draws only when there is no bitmap for the circles.
        if (image == null)
            super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec, widthMeasureSpec);
        viewWidth = measuredWidth - (borderWidth * 2);
        viewHeight = measuredHeight - (borderWidth * 2);
        // The view is always square, sized by the measured height on both axes; the width spec only
        // sets the circle radius. With an exact 110 by 110 spec and the default 5 px border, both
        // measured sides come out as 110.
        setMeasuredDimension(measuredHeight, measuredHeight);
    }

    /**
     * Only an EXACTLY spec sets the size; otherwise the result is the border-reduced width from
     * the last pass, 0 before any pass.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = viewWidth;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    /**
     * Same rule as measureWidth, falling back to the last viewHeight.
     */
    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        int result = viewHeight;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
    /**
     * @param borderColor the border backgroundColor
     */

    public void setBackgroundCircleColor(int borderColor) {
        // Same as setBorderColor: recolours only the ring around the image.
        setBorderColor(borderColor);

    }
}
