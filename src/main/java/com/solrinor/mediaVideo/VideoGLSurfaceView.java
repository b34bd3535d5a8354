package com.solrinor.mediaVideo;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL view the live picture is drawn into by GLFrameRenderer.
 */
public class VideoGLSurfaceView extends GLSurfaceView {

    public VideoGLSurfaceView(Context context) {
        super(context);
    }
}
