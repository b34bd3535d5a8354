/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose served AAR holds only
 * Android native code that no JVM loads. It shows the GIF's first frame, decoded by BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        Bitmap frame = BitmapFactory.decodeResource(res, id);
        if (frame == null) throw new IOException("not an image: " + res.getResourceName(id));
        return frame;
    }

    /** A still frame has no loops to count. */
    public void setLoopCount(int loopCount) {
    }
}
