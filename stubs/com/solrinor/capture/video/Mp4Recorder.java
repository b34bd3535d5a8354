/*
 * Stand-in for the SDK's native MP4 muxer. The stand-in camera sends raw YUV420P pictures, not
 * H.264, so a recording is written as a YUV4MPEG2 (.y4m) file, which common players open; sound
 * is not kept. A discarded recording is deleted.
 */
package com.solrinor.capture.video;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Mp4Recorder {

    private static final byte[] FRAME = "FRAME\n".getBytes(StandardCharsets.US_ASCII);

    private static File file;
    private static FileOutputStream out;

    public static String newFileName() {
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".y4m";
    }

    public static synchronized void create(String dir, String name, int fps, int width, int height, byte[] sps,
                                           byte[] pps, int spsLength, int ppsLength, int audioSampleRate) {
        try {
            new File(dir).mkdirs();
            file = new File(dir, name);
            out = new FileOutputStream(file);
            String header = "YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420jpeg\n";
            out.write(header.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
    }

    public static synchronized void writeVideo(byte[] data, int length, int iFrame) {
        if (out == null) {
            return;
        }
        try {
            out.write(FRAME);
            out.write(data, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeAudio(byte[] buffer, int length) {
    }

    public static synchronized void close(Context context, boolean discard, long durationMs) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
        if (discard) {
            file.delete();
        }
    }
}
