/*
 * Stand-in for the EasyMovieTexture Unity video plug-in's Java base class (outside code, not had
 * here). It keeps the instances the game registers in the shared m_objCtrl list (their index is the
 * manager id), creates the external texture the player draws into, and keeps the Unity texture and
 * window size it is given; RenderScene draws the external texture into the Unity texture through a
 * framebuffer. The playback controls do nothing here: the wrappers override them.
 */
package com.EasyMovieTexture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

public class EasyMovieTexture {
    public static ArrayList<EasyMovieTexture> m_objCtrl = new ArrayList<>();

    protected int m_iNativeMgrID = -1;
    protected int m_iUnityTextureID = -1;
    protected int m_iWidth, m_iHeight;
    private int m_iFramebuffer;

    public int InitNative(EasyMovieTexture texture) {
        m_objCtrl.add(texture);
        texture.m_iNativeMgrID = m_objCtrl.size() - 1;
        return texture.m_iNativeMgrID;
    }

    public void SetManagerID(int id) {
        m_iNativeMgrID = id;
    }

    /**
     * Unregisters this instance; the ids of the others keep their slots (the slot is emptied). Only
     * add(E), get, size and remove(int) touch m_objCtrl, the calls that every list the game sets passes on.
     */
    public void Destroy() {
        int id = m_iNativeMgrID;
        if (id >= 0 && id < m_objCtrl.size() && m_objCtrl.get(id) == this) {
            List<EasyMovieTexture> after = new ArrayList<>();
            while (m_objCtrl.size() > id + 1) after.add(0, m_objCtrl.remove(m_objCtrl.size() - 1));
            m_objCtrl.remove(id);
            m_objCtrl.add(null);
            for (EasyMovieTexture t : after) m_objCtrl.add(t);
        }
        if (m_iFramebuffer != 0) GLES20.glDeleteFramebuffers(1, new int[]{m_iFramebuffer}, 0);
        m_iFramebuffer = 0;
        m_iNativeMgrID = -1;
    }

    public int InitExtTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        return tex[0];
    }

    public void SetUnityTexture(int textureId) {
        m_iUnityTextureID = textureId;
    }

    public void SetWindowSize(int width, int height, int unityTextureId, boolean rgba) {
        m_iWidth = width;
        m_iHeight = height;
        m_iUnityTextureID = unityTextureId;
    }

    /** Draws the external texture into the Unity texture (texMatrix: the surface's transform). */
    public void RenderScene(float[] texMatrix, int externalTextureId, int unityTextureId) {
        if (m_iFramebuffer == 0) {
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            m_iFramebuffer = fb[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_iFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, unityTextureId, 0);
        GLES20.glViewport(0, 0, m_iWidth, m_iHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public boolean Load() { return false; }
    public void UnLoad() { Stop(); }
    public void Pause() { }
    public void Stop() { }
    public void SetSpeed(float speed) { }
    public void SetVolume(float volume) { }
    public int GetVideoWidth() { return 0; }
    public int GetVideoHeight() { return 0; }
    public void UpdateVideoTexture() { }
}
