/*
 * All callbacks run on the GLSurfaceView's GL thread. onSurfaceCreated builds the program and the
 * external texture and gives the texture to the wrapper before Load. onSurfaceChanged sizes the
 * viewport and the readback buffer. Each onDrawFrame then latches the player's newest frame, draws
 * it as a full-screen quad, reads the pixels back and passes them on. release nulls the wrapper so
 * later frames stop at the first check.
 */
package com.netease.Player;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.netease.l10.cc.CCWrapperBackGround;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the background player's texture each frame, fitted by the wrapper's scale and offset, and
 * hands the drawn frame's RGBA pixels to OnVideoUpdate. On surface creation it gives the player its
 * texture and starts it, and with glVersionOn reports the GL version to the wrapper.
 */
public class VideoRender implements GLSurfaceView.Renderer {
    private static final String TAG = "VideoRender";

    /**
     * The buffer is reused by every frame, so its contents hold only until the next draw.
     */
    public interface OnVideoUpdate {
        void OnVideoUpdate(ByteBuffer buffer, int width, int height);
    }

    /**
     * Four interleaved vertices for a triangle strip, each a position x,y followed by a texture
     * u,v; v runs top to bottom, so the corner (-1,-1) samples (0,1).
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final boolean glVersionOn;
    private final OnVideoUpdate onVideoUpdate;
    private CCWrapperBackGround wrapper;
    /**
     * 16 floats of 4 bytes each make 64 bytes, direct and in native order as GL needs.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int program;
    private int[] texture = new int[1];
    private int width, height;
    /**
     * -1 matches no real size, so the first drawn frame always fetches scaleAndOffset.
     */
    private int lastVideoWidth = -1, lastVideoHeight = -1;
    /**
     * Holds {scaleX, scaleY, offsetX, offsetY}; the identity until the first frame is drawn.
     */
    private float[] scaleAndOffset = {1f, 1f, 0f, 0f};
    private ByteBuffer pixels;

    public VideoRender(boolean glVersionOn, CCWrapperBackGround wrapper, OnVideoUpdate onVideoUpdate) {
        this.glVersionOn = glVersionOn;
        this.wrapper = wrapper;
        this.onVideoUpdate = onVideoUpdate;
        // Rewinds after the put so GL reads from the first float.
        quad.put(QUAD).position(0);
    }

    protected String vertexShader() {
        // mainTex.xy scales each texture coordinate and .zw shifts it; with {0.5, 1, 0.25, 0}, u
        // from 0 to 1 becomes 0.25 to 0.75, the middle half across.
        return "attribute vec2 aPos;\n"
                + "attribute vec2 aTexCoord;\n"
                + "uniform vec4 mainTex;\n"
                + "varying vec2 TexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
                + "  TexCoord = mainTex.xy * aTexCoord + mainTex.zw;\n"
                + "}\n";
    }

    protected String fragmentShader() {
        // The texture is bound as GL_TEXTURE_EXTERNAL_OES, so the shader needs the external-image
        // extension and a samplerExternalOES.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 TexCoord;\n"
                + "uniform samplerExternalOES videoTexture;\n"
                + "void main() { gl_FragColor = texture2D(videoTexture, TexCoord); }\n";
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Sends the version string once a context exists; releasing the semaphore lets a waiting
        // thread read glVersion. A null string is stored as empty.
        if (glVersionOn) {
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            wrapper.glVersion = version == null ? "" : version;
            if (wrapper.m_glVersionSemaphore != null) wrapper.m_glVersionSemaphore.release();
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertexShader()));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentShader()));
        GLES20.glLinkProgram(program);
        // The texture is made on this context and given to the player before Load, so the player
        // has it from the start.
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        wrapper.SetSurfaceTextureID(texture[0]);
        wrapper.Load();
    }

    private static int shader(int type, String source) {
        int id = GLES20.glCreateShader(type);
        GLES20.glShaderSource(id, source);
        GLES20.glCompileShader(id);
        return id;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // 4 bytes per RGBA pixel: 1920 by 1080 needs 8,294,400 bytes. A new buffer is made on
        // every size change.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        CCWrapperBackGround player = wrapper;
        // Skips the frame after release (wrapper null), before the first onSurfaceChanged (pixels
        // null), or while the player is not playing.
        if (player == null || pixels == null || !player.IsPlaying()) return;
        // Latches the newest video frame into the texture before it is sampled.
        player.UpdateVideoTexture();
        // scaleAndOffset is fetched again only when the video's size changes.
        if (lastVideoWidth != player.GetVideoWidth() || lastVideoHeight != player.GetVideoHeight()) {
            lastVideoWidth = player.GetVideoWidth();
            lastVideoHeight = player.GetVideoHeight();
            scaleAndOffset = player.GetScaleAndOffset();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "mainTex"),
                scaleAndOffset[0], scaleAndOffset[1], scaleAndOffset[2], scaleAndOffset[3]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        int pos = GLES20.glGetAttribLocation(program, "aPos"), coord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The stride of 16 bytes is four floats per vertex; positions start at float 0 and texture
        // coordinates at float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // clear only resets the position to 0, so readPixels fills the buffer from its start.
        pixels.clear();
        // Reads the frame just drawn at the surface's full size, width times height RGBA pixels.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        onVideoUpdate.OnVideoUpdate(pixels, width, height);
    }

    /** Frees the GL objects; runs on the GL thread. Later frames draw nothing. */
    public void release() {
        // With the wrapper null, any later onDrawFrame returns at its first check.
        wrapper = null;
        GLES20.glDeleteTextures(1, texture, 0);
        GLES20.glDeleteProgram(program);
        Log.d(TAG, "released");
    }
}
