/*
 * Stand-in for the SDK's playback manager: it owns the playback of a stand-in camera's recording
 * (standin.camera.CameraStream) while one runs, and release() stops it.
 */
package com.solrinor.mediaVideo;

public class PlaybackManager extends StreamManager {

    private static final PlaybackManager instance = new PlaybackManager();

    private PlaybackManager() {
        super(true);
    }

    public static PlaybackManager getInstance() {
        return instance;
    }
}
