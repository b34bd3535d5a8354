/*
 * Offers one static helper that cuts a bitmap into a circle of a requested size.
 */
package UI.Layout_Tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class RoundedImageView {

    /**
     * The bitmap's centred square, scaled to size x size and cut to a circle (transparent outside).
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        // For a 200x100 bitmap, side is 100, left 50 and top 0, keeping the middle of the wider
        // axis.
        int left = (bmp.getWidth() - side) / 2;
        int top = (bmp.getHeight() - side) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle drawn first is the mask: with SRC_IN the bitmap lands only where the circle
        // left pixels, and everything else stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }
}
