package com.netease.cc.utils.texture;

import android.opengl.Matrix;

/**
 * Orientation of the captured image, shared by the renders: flips and a rotation in degrees.
 */
public class RotationState {
    private static int flipHorizontal, flipVertical, rotation;

    public static synchronized void setRotation(int flipH, int flipV, int rot) {
        flipHorizontal = flipH;
        flipVertical = flipV;
        rotation = rot;
    }

    /** The vertex transform for the current orientation. */
    static synchronized float[] matrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, rotation, 0, 0, 1);
        Matrix.scaleM(m, 0, flipHorizontal != 0 ? -1 : 1, flipVertical != 0 ? -1 : 1, 1);
        return m;
    }
}
