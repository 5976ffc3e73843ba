package com.netease.cc.utils.texture;

import android.opengl.GLES11Ext;

/**
 * Renders an external (OES) texture: a screen surface or a shared hardware buffer. With swapRB the
 * red and blue channels are exchanged (buffers written as BGRA).
 */
public class ExternalOesRender extends BaseTextureRender {
    public ExternalOesRender(int x, int y, int width, int height, boolean swapRB) {
        super(x, y, width, height, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() { gl_FragColor = texture2D(sTexture, vTextureCoord)" + (swapRB ? ".bgra" : "") + "; }\n");
    }
}
