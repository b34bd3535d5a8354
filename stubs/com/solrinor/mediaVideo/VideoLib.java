/*
 * Stand-in for the SDK's native video codec binding, written in Java. The stand-in camera
 * (standin.camera.CameraStream) sends YUV420P pictures, so there is nothing to decode; this only
 * converts a picture to RGB_565 for drawing.
 */
package com.solrinor.mediaVideo;

public class VideoLib {

    private int width, height;

    public void InitDecoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** YUV420P (BT.601, full range) to RGB_565, two bytes a pixel, low byte first. */
    public void DisplayYUV(byte[] rgb565, byte[] y, byte[] u, byte[] v) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = (row / 2) * (width / 2) + col / 2;
                int yy = y[row * width + col] & 0xff;
                int uu = (u[c] & 0xff) - 128;
                int vv = (v[c] & 0xff) - 128;
                int r = clamp(yy + (1436 * vv >> 10));
                int g = clamp(yy - ((352 * uu + 731 * vv) >> 10));
                int b = clamp(yy + (1815 * uu >> 10));
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (row * width + col) * 2;
                rgb565[i] = (byte) pixel;
                rgb565[i + 1] = (byte) (pixel >> 8);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
