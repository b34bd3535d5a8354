/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose served AAR holds only
 * Android native code that no JVM loads: a plain ImageView, which shows a GifDrawable's frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
