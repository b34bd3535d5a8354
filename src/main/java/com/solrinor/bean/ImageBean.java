package com.solrinor.bean;

import android.graphics.Bitmap;

/**
 * Hands the last live frame and its camera sid from the live view back to the screen that opened
 * it.
 */
public class ImageBean {

    private static final ImageBean instance = new ImageBean();

    private Bitmap bitmap;
    private String sid;

    public static ImageBean getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
