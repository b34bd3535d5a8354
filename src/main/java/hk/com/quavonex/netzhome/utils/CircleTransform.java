package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import UI.Layout_Tools.RoundedImageView;

/**
 * Glide transformation: the picture cut to a circle as wide as the smaller target side.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return RoundedImageView.getCroppedBitmap(toTransform, Math.min(outWidth, outHeight));
    }

    @Override
    public String getId() {
        return CircleTransform.class.getName();
    }
}
