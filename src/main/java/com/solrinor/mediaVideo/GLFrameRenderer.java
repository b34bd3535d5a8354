/*
 * The GL thread reads planes, sizes and pan and zoom state that other threads write, and the
 * object's own lock guards all of it. update(width, height) must come first: it sizes the three
 * plane buffers, and until then update(y, u, v) copies nothing. Each call to onDrawFrame uploads
 * the current planes to three textures and builds the model matrix from the pan and scale. It then
 * draws one textured square through MatrixState's projection, which onSurfaceChanged fits to the
 * view's aspect ratio.
 */
package com.solrinor.mediaVideo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV420P frames with OpenGL ES 2.0: the three planes go into luminance textures and a
 * fragment shader turns them into RGB. update(y, u, v) only copies the planes and asks for a
 * redraw, so it may be called from any thread; all GL work happens on the GL thread.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    /**
     * Moves each corner by uMatrix and passes its texture coordinate on.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;attribute vec4 aPosition;attribute vec2 aTexCoord;varying vec2 vTexCoord;"
                    + "void main(){gl_Position=uMatrix*aPosition;vTexCoord=aTexCoord;}";
    /**
     * Reads one byte from each plane, subtracts 0.5 to centre the two chroma values on zero, and
     * mixes the three into red, green and blue by fixed weights.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;uniform sampler2D texY;uniform sampler2D texU;uniform sampler2D texV;"
                    + "varying vec2 vTexCoord;void main(){float y=texture2D(texY,vTexCoord).r;"
                    + "float u=texture2D(texU,vTexCoord).r-0.5;float v=texture2D(texV,vTexCoord).r-0.5;"
                    + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
    /**
     * The corners bottom-left, bottom-right, top-left and top-right, in the order a triangle strip
     * needs.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The second coordinate is 0 at the top corners, so the first row of plane bytes shows at the
     * top of the picture.
     */
    private static final float[] TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView glView;
    private final MatrixState matrixState;
    private final FloatBuffer quad = floats(QUAD);
    private final FloatBuffer tex = floats(TEX);
    /**
     * Textures for Y, U and V; the index is also the texture unit that upload and the sampler
     * uniforms use.
     */
    private final int[] textures = new int[3];
    private int program;
    private int videoWidth, videoHeight;
    private ByteBuffer yPlane, uPlane, vPlane;
    /**
     * Reset on every resize, so nothing is drawn from the new, still-empty buffers until a frame
     * arrives.
     */
    private boolean hasFrame = false;
    private float ratio = 1f;
    /**
     * A scaleX of 0 means no scale has been set yet; onSurfaceChanged then sets it to the view's
     * aspect ratio.
     */
    private float scaleX = 0f, scaleY = 1f, scaleZ = 1f, translateX = 0f, translateY = 0f;

    public GLFrameRenderer(GLSurfaceView glView, MatrixState matrixState) {
        this.glView = glView;
        this.matrixState = matrixState;
    }

    public synchronized void update(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        yPlane = ByteBuffer.allocateDirect(width * height);
        // Each chroma sample covers 2x2 pixels, so 640x480 gives 307200 Y bytes and 76800 bytes
        // for each of U and V.
        uPlane = ByteBuffer.allocateDirect(width * height / 4);
        vPlane = ByteBuffer.allocateDirect(width * height / 4);
        hasFrame = false;
    }

    public void update(byte[] y, byte[] u, byte[] v) {
        synchronized (this) {
            copy(yPlane, y);
            copy(uPlane, u);
            copy(vPlane, v);
            hasFrame = true;
        }
        // Called after the lock is released, so the GL thread is never kept waiting on it.
        glView.requestRender();
    }

    /** Pans the picture; tx and ty are fractions of the view, within ±(1 - 1/scale). */
    public synchronized void setTranlate(float tx, float ty) {
        translateX = tx;
        translateY = ty;
    }

    /** sx already includes the view's width to height ratio. */
    public synchronized void setScale(float sx, float sy, float sz) {
        scaleX = sx;
        scaleY = sy;
        scaleZ = sz;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Linear filtering smooths the picture when it is scaled, and clamping keeps samples at
        // the edges from wrapping to the opposite side.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For 1920x1080 the ratio is 1.778, so the projection spans -1.778 to 1.778 across the
        // view.
        ratio = (float) width / height;
        matrixState.setProjectOrtho(-ratio, ratio, -1f, 1f);
        // Only when no scale is set yet, so a scale already given to setScale is kept.
        if (scaleX == 0f) {
            scaleX = ratio;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared first, so the view shows black while there is no frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        synchronized (this) {
            if (!hasFrame) {
                return;
            }
            // Plane rows are tightly packed; a chroma row of a width-180 video is 90 bytes, which
            // isn't a multiple of the default alignment of 4.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // Uploading under the lock keeps update from overwriting a plane while GL reads it.
            upload(0, yPlane, videoWidth, videoHeight);
            upload(1, uPlane, videoWidth / 2, videoHeight / 2);
            upload(2, vPlane, videoWidth / 2, videoHeight / 2);
            // The pan is a fraction of the view and is multiplied by the scale; with scaleX 2 and
            // translateX 0.5 the square moves 1 unit.
            matrixState.setModel(translateX * scaleX, translateY * scaleY, scaleX, scaleY, scaleZ);
        }
        // Points each sampler at the texture unit its plane was uploaded to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texV"), 2);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrixState.getFinalMatrix(), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, tex);
        // Four vertices in a strip make the two triangles of the square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Sets the whole texture again on each frame, so a change of video size needs no other step.
     */
    private void upload(int unit, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // Rewinds the buffer, because copy leaves its position after the last byte written.
        plane.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static void copy(ByteBuffer target, byte[] plane) {
        if (target != null && plane != null) {
            target.position(0);
            // A longer array is cut to the buffer's size; a shorter one leaves the rest of the
            // previous frame in place.
            target.put(plane, 0, Math.min(plane.length, target.capacity()));
        }
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native byte order so GL reads the values correctly.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds the buffer so the vertex attributes read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
