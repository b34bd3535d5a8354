/*
 * Stand-in for the SDK's live stream manager: it owns the stand-in camera's live stream
 * (standin.camera.CameraStream) while one runs, and release() stops it.
 */
package com.solrinor.mediaVideo;

import standin.camera.CameraStream;

public class StreamManager {

    private static final StreamManager instance = new StreamManager(false);

    private final boolean playback;
    private CameraStream stream;

    StreamManager(boolean playback) {
        this.playback = playback;
    }

    public static StreamManager getInstance() {
        return instance;
    }

    public synchronized CameraStream start(CameraStream.Sink sink) {
        release();
        stream = new CameraStream(sink, playback);
        stream.start();
        return stream;
    }

    public synchronized void release() {
        if (stream != null) {
            stream.finish();
            stream = null;
        }
    }
}
