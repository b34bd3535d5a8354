/*
 * Stand-in for the SDK's P2P/relay media channel. The stand-in camera is on this machine (a LAN
 * link, type 2), so connect() starts its picture (standin.camera.CameraStream) in this process
 * and feeds it through the shared FrameQueue to a VideoRenderThread; nothing goes on the network.
 * Pan/tilt and scroll commands move the picture; a quality change sets the stream's bit rate.
 * The stand-in camera has no speaker or microphone, so audio commands have nothing to switch and
 * the phone's microphone is never opened.
 */
package com.solrinor.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.MediaActivity;
import com.solrinor.mediaVideo.FrameQueue;
import com.solrinor.mediaVideo.PlaybackManager;
import com.solrinor.mediaVideo.StreamManager;
import com.solrinor.mediaVideo.VideoFrame;
import com.solrinor.mediaVideo.VideoRenderThread;
import com.solrinor.util.MResource;
import com.solrinor.util.UtilParam;

import org.json.JSONObject;

import standin.camera.CameraCloud;
import standin.camera.CameraStream;

public class ControlUdpSocket {

    private static final int STEP = 8;

    public static class Receiver {
        public int receiveByteCount;
    }

    public class Renderer {
        public int renderFrameCount;

        public Bitmap getBitmap() {
            return captureFrame();
        }

        public Bitmap captureFrame() {
            Bitmap frame = renderThread == null ? null : renderThread.getFrameBitmap();
            return frame == null ? null : frame.copy(frame.getConfig(), false);
        }
    }

    public Receiver receiver;
    public Renderer renderer;
    public Renderer frameRenderer;

    private final MediaActivity activity;
    private final Handler audioHandler = new Handler(Looper.getMainLooper());
    private VideoRenderThread renderThread;
    private CameraStream stream;
    private volatile boolean closed = false;

    private final CameraStream.Sink sink = new CameraStream.Sink() {
        @Override
        public void frame(VideoFrame frame) {
            if (closed) {
                return;
            }
            receiver.receiveByteCount += frame.getData().length;
            if (activity.isRecordingVideo) {
                activity.writeMp4Data(frame);
            }
            FrameQueue.getInstance().offer(frame);
            synchronized (MediaActivity.render_Lock) {
                MediaActivity.render_Lock.notifyAll();
            }
            renderer.renderFrameCount = renderThread.frameCount;
        }

        @Override
        public void end() {
            activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_BACKVIDEO_END"));
        }
    };

    public ControlUdpSocket(MediaActivity activity) {
        this.activity = activity;
    }

    /** Runs on the main thread: sizes the video, puts the render view in and starts the picture. */
    public void connect(ServerInfoBean server, boolean live) {
        UtilParam.Media_Link_Type = 2;
        UtilParam.Aim_ip = server.getLinkIP();
        UtilParam.Aim_port = server.getLinkPort();
        sizeSurface();
        MediaActivity.vedio_width = CameraStream.WIDTH;
        MediaActivity.vedio_height = CameraStream.HEIGHT;
        JSONObject camera = CameraCloud.camera(UserInfoBean.getInstance().getDevSid());
        MediaActivity.bitRate = bitRateOf(camera == null ? "" : camera.optString("definition"));
        UserInfoBean info = UserInfoBean.getInstance();
        info.setFrame(CameraStream.FPS);
        info.setVideoWidth(CameraStream.WIDTH);
        info.setVideoHeight(CameraStream.HEIGHT);
        info.setSps(new byte[0]);
        info.setPps(new byte[0]);

        FrameQueue.getInstance().clear();
        receiver = new Receiver();
        renderer = new Renderer();
        frameRenderer = renderer;
        renderThread = new VideoRenderThread(activity, CameraStream.WIDTH, CameraStream.HEIGHT);
        renderThread.startRender();
        stream = UtilParam.VIDEO_TYPE == 1
                ? PlaybackManager.getInstance().start(sink)
                : StreamManager.getInstance().start(sink);
    }

    public Handler getAudioHandler() {
        return audioHandler;
    }

    public void sendAudioCommand(String command) {
    }

    public void sendShakeCommand(String command) {
        if (stream == null) {
            return;
        }
        if (command.startsWith("turnLeft")) {
            stream.pan(-STEP, 0);
        } else if (command.startsWith("turnRight")) {
            stream.pan(STEP, 0);
        } else if (command.startsWith("turnUp")) {
            stream.pan(0, -STEP);
        } else if (command.startsWith("turnDown")) {
            stream.pan(0, STEP);
        }
    }

    public void sendCommand(String command, String value) {
        if (command.equals("resetBitRate")) {
            MediaActivity.bitRate = Integer.parseInt(value);
            activity.getHandler().sendEmptyMessage(MediaActivity.UPDATA_CAMERA_PARAM);
        }
    }

    public void scrollBy(int x, int y) {
        if (stream != null) {
            stream.pan(x, y);
        }
    }

    public void resume() {
        if (!closed && renderThread != null) {
            renderThread.resumeGL();
        }
    }

    public void pause() {
        if (renderThread != null) {
            renderThread.pauseGL();
        }
    }

    /** May run on any thread; leaves the views alone (the next connect clears them). */
    public void close() {
        closed = true;
        if (stream != null) {
            stream.finish();
        }
        if (renderThread != null) {
            renderThread.stopRender();
        }
        FrameQueue.getInstance().clear();
    }

    public void onScreenSizeChanged() {
        sizeSurface();
        if (renderThread != null) {
            renderThread.resetView();
        }
    }

    private static void sizeSurface() {
        MediaActivity.Surface_width = MediaActivity.screenWidth;
        MediaActivity.Surface_height = MediaActivity.screenWidth * 9 / 16;
    }

    /** The camera's picture quality ("1" smooth, "2" SD, "3" HD) as the bit rate it streams at. */
    private static int bitRateOf(String definition) {
        switch (definition) {
            case "1":
                return 88000;
            case "3":
                return 1200000;
            default:
                return 480000;
        }
    }
}
