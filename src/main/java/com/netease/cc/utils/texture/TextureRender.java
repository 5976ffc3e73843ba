/*
 * Renders an ordinary GL_TEXTURE_2D, such as the game's own texture, through BaseTextureRender
 * with a plain sampler2D fragment shader.
 */
package com.netease.cc.utils.texture;

import android.opengl.GLES20;

/** Renders a 2D texture (the game's own texture). */
public class TextureRender extends BaseTextureRender {
    public TextureRender(int x, int y, int width, int height) {
        super(x, y, width, height, GLES20.GL_TEXTURE_2D,
                "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }\n");
    }
}
