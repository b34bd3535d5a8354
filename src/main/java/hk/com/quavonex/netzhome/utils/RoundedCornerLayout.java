/*
 * Draws a RelativeLayout's children into an offscreen bitmap, erases its top two corners with a
 * cached alpha mask, and then copies the result onto the real canvas. init turns the fixed radius
 * into pixels and prepares a plain paint and a CLEAR paint. draw renders the children, rebuilds
 * the mask through createMask only when the size changes, and composites the result.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {
    /**
     * Radius in dp; init scales it by display density, so 5 dp becomes 15 px at density 3.
     */
    private static final float CORNER_RADIUS = 5.0f;

    private float cornerRadius;
    private Paint paint;
    private Bitmap maskBitmap;
    private Paint maskPaint;

    public RoundedCornerLayout(Context context) {
        super(context);
        
        init(context, null, 0);
    }
    
    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs, 0);
    }
    
    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With CLEAR, drawing the mask erases the destination wherever the mask has alpha, which
        // is how the corners are cut in draw.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    @Override
    public void draw(Canvas canvas) {
        // A new full-size ARGB bitmap is allocated on each draw; children render into it rather
        // than the screen so pixels can be erased afterwards.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);
        // Built from the canvas size and reused on later draws until that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
    }
    
    private Bitmap createMask(int width, int height) {
        // ALPHA_8 keeps only coverage, which is all the CLEAR paint in draw reads.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        // The rect extends cornerRadius below the bottom edge, so its lower curves fall outside
        // the bitmap and only the top corners keep opaque mask pixels; for 100x50 at radius 15 it
        // runs to y=65.
        RectF rect = new RectF(0f, 0f, width, height + cornerRadius);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        
        return mask;
    }
}
