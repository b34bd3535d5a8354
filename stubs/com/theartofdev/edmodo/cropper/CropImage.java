/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android Image Cropper), which no registry
 * serves. Written from the app's calls: the pick intent, and a crop centred to the aspect ratio,
 * shrunk to fit the requested size, saved as a JPEG in the cache dir and handed to the activity's
 * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE (no crop screen, no manifest entry).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    private static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * The chooser here lists only apps that return image content, while the library's chooser also
     * offers camera apps.
     */
    public static void startPickImageActivity(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * A null intent or one without data gives null here, whereas the library treats that case as a
     * camera capture and returns the capture's output URI.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data == null ? null : data.getData();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX, aspectY, requestedWidth, requestedHeight;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        /** Crops on the main thread's next turn and delivers RESULT_OK, or RESULT_CANCELED if the image can't be read. */
        public void start(final Activity activity) {
            // No crop screen opens here, unlike the library's CropImageActivity, where the user
            // moves the crop window; a failed crop comes back as RESULT_CANCELED, not the
            // library's error result code with the exception attached.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    int resultCode = Activity.RESULT_OK;
                    try {
                        data.putExtra(EXTRA_RESULT_URI, crop(activity));
                    } catch (IOException | RuntimeException e) {
                        resultCode = Activity.RESULT_CANCELED;
                    }
                    deliver(activity, resultCode, data);
                }
            });
        }

        private Uri crop(Context context) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, options);
            int width = options.outWidth, height = options.outHeight;
            if (width <= 0 || height <= 0) throw new IOException("not an image: " + source);
            int cropWidth = width, cropHeight = height;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) cropWidth = height * aspectX / aspectY;
                else cropHeight = width * aspectY / aspectX;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (requestedWidth > 0 && requestedHeight > 0
                    && cropWidth / (options.inSampleSize * 2) >= requestedWidth
                    && cropHeight / (options.inSampleSize * 2) >= requestedHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = decode(context, options);
            if (decoded == null) throw new IOException("not an image: " + source);
            float scale = decoded.getWidth() / (float) width;
            int w = Math.max(1, Math.round(cropWidth * scale)), h = Math.max(1, Math.round(cropHeight * scale));
            Bitmap cropped = Bitmap.createBitmap(decoded, (decoded.getWidth() - w) / 2, (decoded.getHeight() - h) / 2, w, h);
            if (requestedWidth > 0 && requestedHeight > 0 && (w > requestedWidth || h > requestedHeight)) {
                float fit = Math.min(requestedWidth / (float) w, requestedHeight / (float) h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * fit)), Math.max(1, Math.round(h * fit)), true);
            }
            File out = File.createTempFile("cropped", ".jpg", context.getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return Uri.fromFile(out);
        }

        private Bitmap decode(Context context, BitmapFactory.Options options) throws IOException {
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                if (in == null) throw new IOException("cannot open " + source);
                return BitmapFactory.decodeStream(in, null, options);
            }
        }

        /** onActivityResult is protected; the library's own crop activity would return through it. */
        private static void deliver(Activity activity, int resultCode, Intent data) {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, CROP_IMAGE_ACTIVITY_REQUEST_CODE, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
