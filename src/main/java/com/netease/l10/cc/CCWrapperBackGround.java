/*
 * Runs a CCWrapper whose frames reach Unity in two ways: a GL texture refreshed by
 * UpdateVideoTexture, and frame callbacks from a VideoFrameUtils fragment that copy pixels into a
 * buffer keyed by code. InitPlayer creates the player and chooses one of two decoding paths. With
 * hardware decoding it decodes into a SurfaceTexture built from the ID passed to
 * SetSurfaceTextureID; without it, software decoding writes into that texture ID. Load creates the
 * player on demand and starts playback. The write lock guards hasStop and the buffer, so frame
 * callbacks, SwapData and Stop never use the buffer at the same time.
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

public class CCWrapperBackGround extends CCWrapper {
	private VideoFrameUtils m_VideoFrameUtils;
	private CCPlayerUtilsInterface m_CCPlayerUtils;
	/**
	 * The first call to GetPreferH264Decoder queries IjkMediaPlayer once; later calls reuse that
	 * result, even when it is null.
	 */
	private boolean m_FirstGetH264 = true;
	private String m_H264Decoder = null;
	/**
	 * -1 means no ID has been set; with hardware decoding, InitPlayer then attaches no
	 * SurfaceTexture.
	 */
	private int m_SurfaceTextureID = -1;
	private SurfaceTexture m_SurfaceTexture = null;
	private bufferAddress sendBuffer = new bufferAddress();
	public static void CloseTransparent(){
		UnityPlayerActivity Activity=(UnityPlayerActivity)UnityPlayer.currentActivity;
		Activity.SetSurfaceViewTransparent(false);
	}
	private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private Lock readLock = rwl.readLock();
	private Lock writeLock = rwl.writeLock();
	private boolean hasStop = false;

	private boolean m_IsBackGroundTop = false;
	
	public void BringToTop(){
		m_VideoFrameUtils.BringToTop();
	}
	public void Close() {
		if(m_VideoFrameUtils != null){
			m_VideoFrameUtils.HideFragment();
			m_VideoFrameUtils = null;
		}
	}

	/**
	 * Created only when ShowPlayerBackGround gets glVersionOn; it starts with no permits, so
	 * GetOpenglVersion blocks until a permit is released.
	 */
	public Semaphore m_glVersionSemaphore;
	public String glVersion = "";

	public int GetCode() {
		return code;
	}
	public String GetOpenglVersion()
	{
		String version = "";
		try
		{
			if (m_glVersionSemaphore != null) {
				// Waits up to 20 seconds and returns an empty string on timeout; on success the
				// permit is released again so later callers do not block.
				if (!m_glVersionSemaphore.tryAcquire(20, TimeUnit.SECONDS)) {
					Log.e("glversioncheck", "get opengl version timeout in CCWrapperBackGround");
				} else {
					version = glVersion;
					Log.i("glversioncheck", "get opengl version success in CCWrapperBackGround, version is " + version);
					m_glVersionSemaphore.release();
				}
			}
			else
			{
				Log.i("glversioncheck", "get opengl version semaphore is null in CCWrapperBackGround");
				version = glVersion;
			}
		}
		catch (InterruptedException e) {
			Log.e("glversioncheck", "get opengl version user cancelled in CCWrapperBackGround");
		}

		return version;
	}

	@Override
	protected String GetPreferH264Decoder() {
		if (m_FirstGetH264)
		{
			m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
			m_FirstGetH264 = false;
		}
		return m_H264Decoder;
	}

	public float[] GetScaleAndOffset()
	{
		// With no utils set, it returns a scale of 1,1 and an offset of 0,0.
		float info[] = {1f,1f,0f,0f};
		if (m_CCPlayerUtils!=null)
		{
			info = m_CCPlayerUtils.GetScaleAndOffset(m_Player.getVideoWidth(), m_Player.getVideoHeight());
		}

		return info;
	}

	@Override
	public int GetVideoHeight() {
		return m_Player==null?0:m_Player.getVideoHeight();
	}

	@Override
	public int GetVideoWidth() {
		return m_Player==null?0:m_Player.getVideoWidth();
	}

	@Override
	public void InitPlayer() {
		if (m_Player == null)
		{
			m_Player = new IjkMediaPlayer();
			// A new player sends frames again after an earlier Stop.
			writeLock.lock();
			hasStop = false;
			writeLock.unlock();

			InitInternal();

			if (GetHardwareDecode())
			{
				if (m_SurfaceTextureID != -1)
				{
					// The previous SurfaceTexture is released before a new one replaces it for
					// this player.
					if (m_SurfaceTexture != null) m_SurfaceTexture.release();
					m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
					m_Player.setMediaCodecEnabled(true);
					m_Player.setSurfaceTexture(m_SurfaceTexture);
				}
			}
			else {
				m_Player.setMediaCodecEnabled(false);
				m_Player.setTextureId(m_SurfaceTextureID);
			}

			AddListener();
		}
	}

	@Override
	public boolean Load() {
		if (m_Player == null)
		{
			InitPlayer();
		}
		Play();
		return true;
	}

	public void SetBackGroundTop(boolean isTop){
		m_IsBackGroundTop = isTop;
	}

	public void SetSurfaceTextureID(int SurfaceTextureID)
	{
		m_SurfaceTextureID = SurfaceTextureID;
	}

	public void ShowPlayerBackGround(CCPlayerUtilsInterface ccplayerUtil, boolean glVersionOn)
	{
		if (glVersionOn)
		{
			// Each call with glVersionOn installs a fresh semaphore with zero permits.
			m_glVersionSemaphore = new Semaphore(0);
		}
		m_CCPlayerUtils = ccplayerUtil;
		// The fragment is created only once; later calls only replace the utils and the semaphore.
		if (m_VideoFrameUtils == null)
		{
			m_VideoFrameUtils = new VideoFrameUtils();
			m_VideoFrameUtils.ShowFragment(glVersionOn, this, m_IsBackGroundTop, new VideoRender.OnVideoUpdate(){
				@Override
				public void OnVideoUpdate(ByteBuffer src, int width, int height){
					writeLock.lock();
					if(!hasStop){
						// Passes width*4 together with height and this instance's code; for
						// example, a width of 1280 gives 5120.
						sendBuffer.sendDataToUnity(src, src, src, width*4, height, code);
					}
					writeLock.unlock();
				}
			});
		}
	}

	@Override
	public void Stop()
	{
		// The flag is set before the buffer is destroyed and before super.Stop releases the
		// player, so any later callback skips sending. The buffer is kept when the background is
		// on top.
		writeLock.lock();
		hasStop = true;
		if(!m_IsBackGroundTop){
			sendBuffer.destroy(code);
		}
		writeLock.unlock();
		super.Stop();
	}

	public void SwapData() {
		// Takes the same write lock as the frame callback, so a swap never overlaps a send.
		writeLock.lock();
		sendBuffer.swapData(code);
		writeLock.unlock();
	}

	@Override
	public void UpdateVideoTexture()
	{
		if (GetHardwareDecode())
		{
			m_SurfaceTexture.updateTexImage();
			float[] mtx = new float[16];
			m_SurfaceTexture.getTransformMatrix(mtx);
		}
		else
		{
			if (m_Player != null)
			{
				m_Player.updateTextureContent();
			}
		}
	}
}
