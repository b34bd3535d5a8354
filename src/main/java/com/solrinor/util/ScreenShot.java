package com.solrinor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Snapshots of the live view: the picture with the watermark in its lower right corner and the
 * time in its upper left, saved as a JPEG under UtilParam.ScreenShotPath and added to the gallery.
 */
public class ScreenShot {

    public String getCurrentData() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Returns the saved file's path, or null when there is no picture or it can't be written.
     */
    public String shoot(Context context, Bitmap img, String time, Bitmap watermark, ContentResolver cr, int netChannel) {
        if (img == null) {
            return null;
        }
        Bitmap shot = img.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shot);
        if (watermark != null) {
            canvas.drawBitmap(watermark, shot.getWidth() - watermark.getWidth(), shot.getHeight() - watermark.getHeight(), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(shot.getHeight() / 18f);
        canvas.drawText(time, paint.getTextSize() / 2, paint.getTextSize() * 1.5f, paint);

        File dir = new File(UtilParam.ScreenShotPath);
        dir.mkdirs();
        String name = "IMG_" + time.replaceAll("[^0-9]", "") + ".jpg";
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(), name, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
