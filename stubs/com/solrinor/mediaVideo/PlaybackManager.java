/*
 * Stand-in for the SDK's playback manager: it owns the playback of a stand-in camera's recording
 * (standin.camera.CameraStream) while one runs, and release() stops it.
 */
package com.solrinor.mediaVideo;

import standin.camera.CameraStream;

public class PlaybackManager {

    private static final PlaybackManager instance = new PlaybackManager();

    private CameraStream stream;

    public static PlaybackManager getInstance() {
        return instance;
    }

    public synchronized CameraStream start(CameraStream.Sink sink) {
        release();
        stream = new CameraStream(sink, true);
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
