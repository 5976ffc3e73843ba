/*
 * Plays video with an IjkMediaPlayer and copies the frames produced by a VideoFrameUtilsV3
 * fragment into a bufferAddress for Unity. It follows the same path as the V2 wrapper:
 * ShowPlayerBackGround shows the fragment once and hooks the frame callback, SwapData swaps the
 * buffer, and Stop disables copying. All three share one write lock, so a copy never overlaps a
 * swap or destroy. Here CloseTransparent does nothing. SetSurfaceTextureID must precede
 * InitPlayer.
 */
package com.netease.l10.cc;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.example.addressbuffer.bufferAddress;
import com.netease.Player.CCPlayerUtilsInterface;
import com.netease.Player.VideoFrameUtilsV3;
import com.netease.Player.VideoRenderV3;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCWrapperBackGroundV3 extends CCWrapperBackGround {
	private VideoFrameUtilsV3 m_VideoFrameUtils;
	private CCPlayerUtilsInterface m_CCPlayerUtils;

	/**
	 * Cleared after the first lookup, so the decoder query runs once, even if it yields null.
	 */
	private boolean m_FirstGetH264 = true;

	private String m_H264Decoder = null;

	/**
	 * -1 means no texture has been given; hardware mode then gets no SurfaceTexture.
	 */
	private int m_SurfaceTextureID = -1;
	private SurfaceTexture m_SurfaceTexture = null;

	private bufferAddress sendBuffer = new bufferAddress();

	/**
	 * Only the fallback fit in GetScaleAndOffset uses these; SetScreenSize sets them.
	 */
	private int renderWidth;
	private int renderHeight;

	private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private Lock readLock = rwl.readLock();
	private Lock writeLock = rwl.writeLock();

	/**
	 * Read and written only under writeLock: Stop sets it, InitPlayer resets it, and the callback
	 * skips frames while it is true.
	 */
	private boolean hasStop = false;
	/**
	 * Given to the fragment on first show; Stop keeps the buffer alive when it is true.
	 */
	private boolean m_IsBackGroundTop = false;

	public void BringToTop() {
		m_VideoFrameUtils.BringToTop();
	}

	static public void CloseTransparent() {

	}

	;

	public void Close() {
		if (m_VideoFrameUtils != null) {
			m_VideoFrameUtils.HideFragment();
			m_VideoFrameUtils = null;
		}
	}

	public int GetCode() {
		return code;
	}

	public String GetOpenglVersion() {
		String openglVersion = "";
		try {
			if (m_glVersionSemaphore == null) {
				Log.i("gldev", "get opengl version semaphore is null in CCWrapperBackGround");
				openglVersion = glVersion;
			} else {
				// The semaphore starts empty, so this waits up to 20 seconds for a permit; timeout
				// or interrupt leaves the result empty.
				if (!m_glVersionSemaphore.tryAcquire(20, TimeUnit.SECONDS)) {
					Log.e("gldev", "get opengl version timeout in CCWrapperBackGround");
				} else {
					openglVersion = glVersion;
					Log.i("gldev", "get opengl version success in CCWrapperBackGround, version is " + openglVersion);
					// Releasing the permit again lets every later caller through at once.
					m_glVersionSemaphore.release();
				}
			}
		} catch (InterruptedException e) {
			Log.e("gldev", "get opengl version user cancelled in CCWrapperBackGround");
		}
		return openglVersion;
	}

	protected String GetPreferH264Decoder() {
		if (m_FirstGetH264) {
			m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
			m_FirstGetH264 = false;
		}
		return m_H264Decoder;
	}

	public float[] GetScaleAndOffset() {
		float[] scaleAndOffSet = {1, 1, 0, 0};

		// When utils are given, their result is used as is.
		if (null != m_CCPlayerUtils) {
			scaleAndOffSet = m_CCPlayerUtils.GetScaleAndOffset(m_Player.getVideoWidth(), m_Player.getVideoHeight());
		} else {
			// Example: a 1920x1080 video on a 1280x1024 screen gives aspects 1.78 and 1.25 and
			// ratio 1.42. The first scale becomes 0.70 and the first offset 0.15, centred since
			// 0.15 + 0.35 = 0.5.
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

	public int GetVideoHeight() {
		if (null == m_Player)
			return 0;
		else
			return m_Player.getVideoHeight();
	}

	public int GetVideoWidth() {
		if (null == m_Player)
			return 0;
		else
			return m_Player.getVideoWidth();
	}

	public void InitPlayer() {
		if (m_Player == null) {

			m_Player = new IjkMediaPlayer();
			// A new player sends frames again after an earlier Stop.
			writeLock.lock();
			hasStop = false;
			writeLock.unlock();
			InitInternal();
			if (GetHardwareDecode()) {
				if (m_SurfaceTextureID != -1) {
					// The old SurfaceTexture is released before another is made on the same ID.
					if (m_SurfaceTexture != null) m_SurfaceTexture.release();
					m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
					m_Player.setMediaCodecEnabled(true);
					m_Player.setSurfaceTexture(m_SurfaceTexture);
				}
			} else {
				// The texture ID goes straight to the player, even while still -1.
				m_Player.setMediaCodecEnabled(false);
				m_Player.setTextureId(m_SurfaceTextureID);
			}
			AddListener();
		}
	}

	public boolean Load() {
		if (m_Player == null) {
			InitPlayer();
		}
		// Play is called every time, not only when a new player was made.
		Play();
		return true;
	}

	public void SetBackGroundTop(boolean isTop) {
		m_IsBackGroundTop = isTop;
		// The base class's Stop, run from Stop below, reads its own flag.
		super.SetBackGroundTop(isTop);
	}

	public void SetScreenSize(int width, int height) {
		renderWidth = width;
		renderHeight = height;
	}

	public void SetSurfaceTextureID(int unityTextureID) {
		m_SurfaceTextureID = unityTextureID;
	}

	public void ShowPlayerBackGround(CCPlayerUtilsInterface utils, boolean waitForGlVersion) {
		if (waitForGlVersion) {
			// No permits yet, so GetOpenglVersion waits until one is released elsewhere.
			m_glVersionSemaphore = new Semaphore(0);
		}
		m_CCPlayerUtils = utils;
		// The fragment is shown only on the first call; repeat calls only swap the utils and
		// possibly the semaphore.
		if (m_VideoFrameUtils == null) {
			m_VideoFrameUtils = new VideoFrameUtilsV3();

			m_VideoFrameUtils.ShowFragment(waitForGlVersion, this, m_IsBackGroundTop, new VideoRenderV3.OnVideoUpdate() {

				public void OnVideoUpdate(ByteBuffer buffer, int stride, int height) {
					writeLock.lock();
					if (!hasStop) {
						// One buffer stands in for all three plane arguments, and the stride is
						// multiplied by four.
						sendBuffer.sendDataToUnity(buffer, buffer, buffer, stride * 4, height, code);
					}
					writeLock.unlock();
				}
			});
		}
	}

	public void Stop() {
		writeLock.lock();
		hasStop = true;
		// When this background is on top, the buffer is not destroyed.
		if (!m_IsBackGroundTop) {
			sendBuffer.destroy(code);
		}
		writeLock.unlock();

		// The base Stop runs after the lock is released and copying has already stopped.
		super.Stop();
	}

	public void SwapData() {
		this.writeLock.lock();
		sendBuffer.swapData(code);
		this.writeLock.unlock();
	}

	public void UpdateVideoTexture() {
		if (GetHardwareDecode()) {
			// This relies on InitPlayer having built the SurfaceTexture from a set texture ID, and
			// must run on the thread owning its GL context.
			m_SurfaceTexture.updateTexImage();
			float[] mtx = new float[16];
			m_SurfaceTexture.getTransformMatrix(mtx);
		} else {
			if (null != m_Player) {
				m_Player.updateTextureContent();
			}
		}
	}

}
