/*
 * Draws one texture as a full quad into a fixed viewport rectangle of the current GL surface.
 * Subclasses supply the texture target and the fragment shader, which samples sTexture through
 * vTextureCoord. The vertex stage applies RotationState's matrix to positions and the caller's
 * texture matrix to coordinates. The program is built on the first render, so render must run on a
 * thread where the GL context is current.
 */
package com.netease.cc.utils.texture;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture into a region of the current surface, oriented by RotationState and the
 * texture's own transform.
 */
public abstract class BaseTextureRender {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * Four clip-space corners as a triangle strip; TEX gives each corner its texture corner in the
     * same order.
     */
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX = {0, 0, 1, 0, 0, 1, 1, 1};

    /**
     * Viewport rectangle in pixels of the target surface, applied again on each render.
     */
    private final int x, y, width, height;
    private final int target;
    private final String fragmentShader;
    private int program;
    private final FloatBuffer vertices = buffer(QUAD), texCoords = buffer(TEX);

    BaseTextureRender(int x, int y, int width, int height, int target, String fragmentShader) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.target = target;
        this.fragmentShader = fragmentShader;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void render(int textureId, float[] texMatrix) {
        // A program id of 0 means it is not built yet; it is built once, in the context current at
        // the first render.
        if (program == 0) program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        // The -1..1 quad is stretched over this rectangle; with (0, 0, 1280, 720) it fills a 1280
        // by 720 surface.
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // Read on every render, so a setRotation call takes effect on the next frame.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, RotationState.matrix(), 0);
        // texMatrix must hold 16 floats in column-major order, or at least 16 floats.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disables the arrays and unbinds the texture and program, so later drawing in the same
        // context starts from default state.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }
}
