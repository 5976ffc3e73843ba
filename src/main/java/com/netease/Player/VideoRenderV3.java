/*
 * Draws exactly as VideoRender does, with both shaders rewritten in GLSL ES 3.00. The names aPos,
 * aTexCoord and mainTex stay the same, because VideoRender looks them up by name every frame.
 */
package com.netease.Player;

import com.netease.l10.cc.CCWrapperBackGround;

/**
 * The GLES 3 form of VideoRender (shaders in GLSL ES 3.00).
 */
public class VideoRenderV3 extends VideoRender {
    public VideoRenderV3(boolean glVersionOn, CCWrapperBackGround wrapper, OnVideoUpdate onVideoUpdate) {
        super(glVersionOn, wrapper, onVideoUpdate);
    }

    @Override
    protected String vertexShader() {
        // in and out replace attribute and varying, and #version must be the first line.
        return "#version 300 es\n"
                + "in vec2 aPos;\n"
                + "in vec2 aTexCoord;\n"
                + "uniform vec4 mainTex;\n"
                + "out vec2 TexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
                + "  TexCoord = mainTex.xy * aTexCoord + mainTex.zw;\n"
                + "}\n";
    }

    @Override
    protected String fragmentShader() {
        // A GLSL ES 3.00 shader needs the essl3 form of the external-image extension to use
        // samplerExternalOES; fragColor takes the place of gl_FragColor.
        return "#version 300 es\n"
                + "#extension GL_OES_EGL_image_external_essl3 : require\n"
                + "precision mediump float;\n"
                + "in vec2 TexCoord;\n"
                + "out vec4 fragColor;\n"
                + "uniform samplerExternalOES videoTexture;\n"
                + "void main() { fragColor = texture(videoTexture, TexCoord); }\n";
    }
}
