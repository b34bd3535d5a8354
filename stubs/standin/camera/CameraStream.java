/*
 * Stand-in, not the vendor's code: the picture a stand-in camera sends, made on this machine.
 * Eight colour bars drift sideways and a dark band marks the vertical pan, 15 frames a second
 * at 320x180, each frame as YUV420P, as RGB_565 and as the raw I420 payload recordings keep.
 * Live frames carry the delay before the next one; playback frames carry their pts and stop at
 * the end of the clip.
 */
package standin.camera;

import com.solrinor.mediaVideo.VideoFrame;
import com.solrinor.mediaVideo.VideoLib;

public class CameraStream extends Thread {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;
    public static final int FPS = 15;
    private static final long CLIP_MS = 10_000;
    private static final int[][] BARS = {
            {255, 255, 255}, {255, 255, 0}, {0, 255, 255}, {0, 255, 0},
            {255, 0, 255}, {255, 0, 0}, {0, 0, 255}, {16, 16, 16}};

    public interface Sink {
        void frame(VideoFrame frame);

        void end();
    }

    private final Sink sink;
    private final boolean playback;
    private final VideoLib lib = new VideoLib();
    private volatile boolean running = true;
    private volatile int panX, panY;

    public CameraStream(Sink sink, boolean playback) {
        this.sink = sink;
        this.playback = playback;
        lib.InitDecoder(WIDTH, HEIGHT);
    }

    /** Turns the camera: the picture moves by (dx, dy) pixels. */
    public void pan(int dx, int dy) {
        panX += dx;
        panY += dy;
    }

    public void finish() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        long interval = 1000 / FPS;
        for (int n = 0; running; n++) {
            long pts = n * interval;
            if (playback && pts > CLIP_MS) {
                sink.end();
                return;
            }
            sink.frame(picture(n, playback ? pts : interval));
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private VideoFrame picture(int n, long time) {
        byte[] y = new byte[WIDTH * HEIGHT];
        byte[] u = new byte[WIDTH * HEIGHT / 4];
        byte[] v = new byte[WIDTH * HEIGHT / 4];
        int band = Math.floorMod(HEIGHT / 2 + panY, HEIGHT);
        for (int row = 0; row < HEIGHT; row++) {
            boolean dark = Math.abs(row - band) < 6;
            for (int col = 0; col < WIDTH; col++) {
                int[] rgb = BARS[Math.floorMod(col + 2 * n - panX, WIDTH) * BARS.length / WIDTH];
                int luma = (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2]) / 1000;
                y[row * WIDTH + col] = (byte) (dark ? luma / 3 : luma);
                if (row % 2 == 0 && col % 2 == 0) {
                    int c = (row / 2) * (WIDTH / 2) + col / 2;
                    u[c] = (byte) ((-169 * rgb[0] - 331 * rgb[1] + 500 * rgb[2]) / 1000 + 128);
                    v[c] = (byte) ((500 * rgb[0] - 419 * rgb[1] - 81 * rgb[2]) / 1000 + 128);
                }
            }
        }
        byte[] rgb565 = new byte[WIDTH * HEIGHT * 2];
        lib.DisplayYUV(rgb565, y, u, v);
        byte[] data = new byte[y.length + u.length + v.length];
        System.arraycopy(y, 0, data, 0, y.length);
        System.arraycopy(u, 0, data, y.length, u.length);
        System.arraycopy(v, 0, data, y.length + u.length, v.length);
        return new VideoFrame(y, u, v, rgb565, data, time, n % FPS == 0);
    }
}
