/*
 * Stand-in for the SDK's live stream manager: it owns the stand-in camera's live stream
 * (standin.camera.CameraStream) while one runs, and release() stops it.
 */
package com.solrinor.mediaVideo;

import standin.camera.CameraStream;

public class StreamManager {

    private static final StreamManager instance = new StreamManager();

    private CameraStream stream;

    public static StreamManager getInstance() {
        return instance;
    }

    public synchronized CameraStream start(CameraStream.Sink sink) {
        release();
        stream = new CameraStream(sink, false);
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
