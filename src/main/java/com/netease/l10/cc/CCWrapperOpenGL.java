/*
 * Plays video with an IjkMediaPlayer into a Unity texture through OpenGL. With hardware decoding,
 * InitPlayer makes an external texture through the base class and a SurfaceTexture on it.
 * UpdateVideoTexture then latches each frame and hands its transform matrix and both texture IDs
 * to RenderScene. With software decoding, the player writes to the Unity texture itself. Stop and
 * ClearPlayer delete the external texture and reset its ID to -1, so the next InitPlayer creates a
 * fresh one.
 */
package com.netease.l10.cc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCWrapperOpenGL extends CCWrapper
{
	private int m_SurfaceTextureID = -1;
	private int m_UnityTextureID = -1;
	private SurfaceTexture m_SurfaceTexture = null;

	private boolean m_FirstGetH264 = true;

	private String m_H264Decoder = null;

	public void ClearPlayer()
	{
		// Each step is guarded, so a second call finds nothing left to delete or release.
		if( -1 != m_SurfaceTextureID ) {
			int[] arTextureID = new int[1];
			arTextureID[0] = m_SurfaceTextureID;
			GLES20.glDeleteTextures(1, arTextureID, 0);
			m_SurfaceTextureID = -1;
		}
		if (m_Player != null) {
			if (m_Player.isPlaying()) {
				m_Player.stop();
			}
			m_Player.release();
			m_Player = null;
		}
	}

	public void Destroy()
	{
		Log.i("playerdev ccplayer", "start Destroy: ");
		ClearPlayer();
		// The native manager ID is handed to the base class just before its Destroy runs.
		super.SetManagerID( m_iNativeMgrID );
		super.Destroy();
		Log.i("playerdev ccplayer", "end Destroy: ");
	}

	public int GetCurrentTexture()
	{
		// -1 stands for no player.
		if (m_Player != null)
			return m_Player.getTextureName();
		else
			return -1;
	}

	protected String GetPreferH264Decoder() {
		if(m_FirstGetH264) {
			m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
			m_FirstGetH264 = false;
		}
		return m_H264Decoder;
	}

	public int GetVideoHeight()
	{
		if( null == m_Player )
			return 0;
		else
			return m_Player.getVideoHeight();
	}
	
	public int GetVideoWidth()
	{
		if( null == m_Player )
			return 0;
		else
			return m_Player.getVideoWidth();
	}

	public void InitPlayer()
	{
		if( m_Player == null ) {
			
			m_Player = new IjkMediaPlayer();
			InitInternal();
			if( GetHardwareDecode() ) {
				// A texture is only made when none exists; if an ID is still set, this player is
				// given no SurfaceTexture here.
				if( -1 == m_SurfaceTextureID ) {
					m_SurfaceTextureID = super.InitExtTexture();
					if (m_SurfaceTexture != null) m_SurfaceTexture.release();
					m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
					m_Player.setMediaCodecEnabled( true );
					m_Player.setSurfaceTexture(m_SurfaceTexture);
				}
			} else {
				m_Player.setMediaCodecEnabled( false );
			}
			AddListener();
		}
	}

	public boolean Load()
	{
		Log.i("playerdev ccplayer", "start Load: ");
		if( m_Player == null ) {
			InitPlayer();
		}
		Play();
		Log.i("playerdev ccplayer", "end Load: ");
		return true;
	}

	public void SetUnityTexture(int textureID)
	{
		if( GetHardwareDecode() ) {
			super.SetUnityTexture( textureID );			
			m_UnityTextureID = textureID;
		} else {
			m_UnityTextureID = textureID;
			// This path calls m_Player directly, so InitPlayer must have run first.
			m_Player.setTextureId(m_UnityTextureID);
		}
	}

	public void SetWindowSize(){
		Log.i("playerdev ccplayer", "start SetWindowSize: ");
		if( GetHardwareDecode() ) {
			// Passes the current video size, which is 0x0 when there is no player.
			super.SetWindowSize(GetVideoWidth(), GetVideoHeight(), m_UnityTextureID, true);			
		}
		Log.i("playerdev ccplayer", "end SetWindowSize: ");
	}

	public void Stop()
	{
		// With no player the texture is left in place for ClearPlayer to delete.
		if(  null != m_Player && -1 != m_SurfaceTextureID ) {
			int[] arTextureID = new int[1];
			arTextureID[0] = m_SurfaceTextureID;
			GLES20.glDeleteTextures(1, arTextureID, 0);
			m_SurfaceTextureID = -1;
		}
		super.Stop();
	}

	public void UnLoad()
	{
		Log.i("playerdev ccplayer", "start unload: ");
		super.UnLoad();
		Log.i("playerdev ccplayer", "end unload: ");
	}

	public void UpdateVideoTexture()
	{
		if( GetHardwareDecode() ) {
			// depth test is switched off while rendering and restored afterwards
			boolean[] isDepthTestEnable = new boolean[1];
			GLES20.glGetBooleanv(GLES20.GL_DEPTH_TEST, isDepthTestEnable, 0);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			
			m_SurfaceTexture.updateTexImage();
			float[] mtx = new float[16];
			m_SurfaceTexture.getTransformMatrix(mtx);
			super.RenderScene(mtx, m_SurfaceTextureID, m_UnityTextureID);
			
			if( isDepthTestEnable[0] ) {
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			}
		} else {
			if( null != m_Player ) {
				m_Player.updateTextureContent();
			}
		}
	}

}
