package com.solrinor.mediaVideo;

import android.opengl.Matrix;

/**
 * The projection and model matrices of the video quad, combined for the vertex shader.
 */
public class MatrixState {

    private final float[] projection = new float[16];
    private final float[] model = new float[16];
    private final float[] result = new float[16];

    public MatrixState() {
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(model, 0);
    }

    public synchronized void setProjectOrtho(float left, float right, float bottom, float top) {
        Matrix.orthoM(projection, 0, left, right, bottom, top, -1, 1);
    }

    /** Moves the quad by (tx, ty) after scaling it by (sx, sy, sz). */
    public synchronized void setModel(float tx, float ty, float sx, float sy, float sz) {
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, tx, ty, 0);
        Matrix.scaleM(model, 0, sx, sy, sz);
    }

    public synchronized float[] getFinalMatrix() {
        Matrix.multiplyMM(result, 0, projection, 0, model, 0);
        return result.clone();
    }
}
