package com.solrinor.mediaVideo;

/**
 * One video frame: its YUV420P planes, the same picture as RGB_565 bytes, the encoded payload
 * that goes to recordings, whether it is a key frame, and its time (live: how long to wait
 * before showing it, in ms; playback: its pts in ms).
 */
public class VideoFrame {

    private final byte[] y;
    private final byte[] u;
    private final byte[] v;
    private final byte[] rgbData;
    private byte[] data;
    private final long time;
    private final boolean iFrame;

    public VideoFrame(byte[] y, byte[] u, byte[] v, byte[] rgbData, byte[] data, long time, boolean iFrame) {
        this.y = y;
        this.u = u;
        this.v = v;
        this.rgbData = rgbData;
        this.data = data;
        this.time = time;
        this.iFrame = iFrame;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getU() {
        return u;
    }

    public byte[] getV() {
        return v;
    }

    public byte[] getRgbData() {
        return rgbData;
    }

    public byte[] getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public boolean getbIFrame() {
        return iFrame;
    }

    /**
     * Drops the encoded payload once the frame has been shown. The picture stays, because the
     * renderer may still copy it for a snapshot.
     */
    public void release() {
        data = null;
    }
}
