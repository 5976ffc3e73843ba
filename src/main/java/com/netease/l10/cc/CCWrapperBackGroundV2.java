/*
 * Plays video with an IjkMediaPlayer and copies the frames produced by a VideoFrameUtils fragment
 * into a bufferAddress for Unity. ShowPlayerBackGround shows the fragment once and registers the
 * frame callback. SwapData swaps the buffer, and Stop disables copying and may destroy the buffer.
 * All three take the same write lock, so a frame copy never overlaps a swap or a destroy.
 * SetSurfaceTextureID must run before InitPlayer, which binds the player to that texture.
 */
package com.netease.l10.cc;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.example.addressbuffer.bufferAddress;
import com.netease.Player.CCPlayerUtilsInterface;
import com.netease.Player.VideoFrameUtils;
import com.netease.Player.VideoRender;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCWrapperBackGroundV2 extends CCWrapperBackGround
{
	private VideoFrameUtils m_VideoFrameUtils;
	private CCPlayerUtilsInterface m_CCPlayerUtils;

	/**
	 * Cleared after the first lookup, so IjkMediaPlayer is asked only once, even when it returns
	 * null.
	 */
	private boolean m_FirstGetH264 = true;

	private String m_H264Decoder = null;

	/**
	 * -1 means unset; in hardware mode InitPlayer then attaches no SurfaceTexture to the player.
	 */
	private int m_SurfaceTextureID = -1;
	private SurfaceTexture m_SurfaceTexture = null;

	private bufferAddress sendBuffer = new bufferAddress();

	/**
	 * Set by SetScreenSize and read only by the fallback fit in GetScaleAndOffset.
	 */
	private int renderWidth;
	private int renderHeight;

	private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private Lock readLock = rwl.readLock();
	private Lock writeLock = rwl.writeLock();

	/**
	 * Guarded by writeLock: Stop sets it, InitPlayer clears it, and the frame callback drops
	 * frames while it is set.
	 */
	private boolean hasStop = false;
	/**
	 * Passed to the fragment when it is first shown, and read by Stop to decide whether the buffer
	 * is destroyed.
	 */
	private boolean m_IsBackGroundTop = false;

	public void BringToTop()
	{
		m_VideoFrameUtils.BringToTop();
	}

	/**
	 * The cast assumes the current Unity activity is a UnityPlayerActivity.
	 */
	static public void  CloseTransparent() {
		((UnityPlayerActivity)UnityPlayer.currentActivity).SetSurfaceViewTransparent(false);
	};
	
	public void Close()
	{
		if (m_VideoFrameUtils != null) {
			m_VideoFrameUtils.HideFragment();
			m_VideoFrameUtils = null;
		}
	}

	public int GetCode() {
		return code;
	}

	public String GetOpenglVersion(){
		String openglVersion = "";
		try {
			if (m_glVersionSemaphore == null) {
				Log.i("gldev", "get opengl version semaphore is null in CCWrapperBackGround");
				openglVersion = glVersion;
			} else {
				// A semaphore made by ShowPlayerBackGround starts with no permits, so this waits
				// up to 20 seconds for one; on timeout or interrupt an empty string is returned.
				if (!m_glVersionSemaphore.tryAcquire(20, TimeUnit.SECONDS)) {
					Log.e("gldev", "get opengl version timeout in CCWrapperBackGround");
				}
				else {
					openglVersion = glVersion;
					Log.i("gldev", "get opengl version success in CCWrapperBackGround, version is " + openglVersion);
					// Giving the permit back lets later callers pass without waiting.
					m_glVersionSemaphore.release();
				}
			}
		} catch (InterruptedException e) {
			Log.e("gldev", "get opengl version user cancelled in CCWrapperBackGround");
		}
		return openglVersion;
	}

	protected String GetPreferH264Decoder() { 
		if(m_FirstGetH264) {
			m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
			m_FirstGetH264 = false;
		}
		return m_H264Decoder;
	}

	public float[] GetScaleAndOffset() {
		float[] scaleAndOffSet = { 1, 1, 0, 0 };

		// A supplied utils object replaces the local fit entirely.
		if (null != m_CCPlayerUtils) {
			scaleAndOffSet = m_CCPlayerUtils.GetScaleAndOffset(m_Player.getVideoWidth(), m_Player.getVideoHeight());
		} else {
			// Example: a 1920x1080 video (aspect 1.78) on a 1280x1024 screen (1.25) gives ratio
			// 1.42. The first scale becomes 0.70 and the first offset 0.15, which centres the
			// range because 0.15 + 0.70/2 = 0.5. A relatively taller video adjusts the second
			// scale and offset instead.
			float videoAspect = m_Player.getVideoWidth() * 1.0f / m_Player.getVideoHeight();
			float screenAspect = renderWidth * 1.0f / renderHeight;

			if (videoAspect > screenAspect) {
				float ratio = videoAspect / screenAspect;
				scaleAndOffSet[0] = 1 / ratio;
				scaleAndOffSet[2] = 0.5f - 0.5f / ratio;
			} else {
				float ratio = screenAspect / videoAspect;
				scaleAndOffSet[1] = 1 / ratio;
				scaleAndOffSet[3] = 0.5f - 0.5f / ratio;
			}
		}
		return scaleAndOffSet;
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
		if (m_Player == null) {

			m_Player = new IjkMediaPlayer();
			// A new player sends frames again after an earlier Stop.
			writeLock.lock();
			hasStop = false;
			writeLock.unlock();
			InitInternal();
			if (GetHardwareDecode()) {
				if (m_SurfaceTextureID != -1) {
					// A SurfaceTexture left from an earlier player is released before a new one is
					// bound to the same texture ID.
					if (m_SurfaceTexture != null) m_SurfaceTexture.release();
					m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
					m_Player.setMediaCodecEnabled(true);
					m_Player.setSurfaceTexture(m_SurfaceTexture);
				}
			} else {
				// The player draws into the texture ID directly, even if it is still -1.
				m_Player.setMediaCodecEnabled(false);
				m_Player.setTextureId(m_SurfaceTextureID);
			}
			AddListener();
		}
	}

	public boolean Load()
	{
		if (m_Player == null) {
			InitPlayer();
		}
		// Play runs on every call, whether or not a player already existed.
		Play();
		return true;
	}

	public void SetBackGroundTop(boolean isTop) {
		m_IsBackGroundTop = isTop;
		// The base class's Stop, run from Stop below, reads its own flag.
		super.SetBackGroundTop(isTop);
	}

	public void SetScreenSize(int width,int height)
	{
		renderWidth = width;
		renderHeight = height;
	}

	public void SetSurfaceTextureID( int unityTextureID ) {
		m_SurfaceTextureID = unityTextureID;
	}

	public void ShowPlayerBackGround(CCPlayerUtilsInterface utils, boolean waitForGlVersion)
	{
		if(waitForGlVersion) {
			// With zero permits, GetOpenglVersion blocks until a permit is released elsewhere.
			m_glVersionSemaphore = new Semaphore(0);
		}
		m_CCPlayerUtils = utils;
		// The fragment is created only once; later calls only replace the utils object and, when
		// asked, the semaphore.
		if (m_VideoFrameUtils == null) {
			m_VideoFrameUtils = new VideoFrameUtils();

			m_VideoFrameUtils.ShowFragment(waitForGlVersion, this, m_IsBackGroundTop, new VideoRender.OnVideoUpdate() {

				public void OnVideoUpdate(ByteBuffer buffer, int stride, int height) {
					writeLock.lock();
					if (!hasStop) {
						// The same buffer is passed for all three planes, with the stride
						// multiplied by four.
						sendBuffer.sendDataToUnity(buffer, buffer, buffer, stride * 4, height, code);
					}
					writeLock.unlock();
				}
			});
		}
	}
	
	public void Stop()
	{
		writeLock.lock();
		hasStop = true;
		// A background that is on top keeps its buffer through Stop.
		if (!m_IsBackGroundTop) {
			sendBuffer.destroy(code);
		}
		writeLock.unlock();

		// The base Stop runs outside the lock, after copying has already been disabled.
		super.Stop();
	}

	public void SwapData() {
		this.writeLock.lock();
		sendBuffer.swapData(code);
		this.writeLock.unlock();
	}
	
	public void UpdateVideoTexture()
	{
		if( GetHardwareDecode() ) {
			// This needs the SurfaceTexture made in InitPlayer, so a texture ID must be set first,
			// and it must run on the thread that owns that GL context.
			m_SurfaceTexture.updateTexImage();
			float[] mtx = new float[16];
			m_SurfaceTexture.getTransformMatrix(mtx);
		} else {
			if( null != m_Player ) {
				m_Player.updateTextureContent();
			}
		}
	}

}
