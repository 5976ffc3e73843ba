/*
 * Wraps an IjkMediaPlayer behind the EasyMovieTexture interface so Unity can drive video playback
 * through simple calls. SetInfo only stores the source settings, and Play later reads them to pick
 * one of three starts: a source-tagged start, a start from the app's assets (streaming or not), or
 * a plain URL start. Play records the result, which IsError reports. AddListener must run after
 * m_Player exists; it fills m_VbrList from the player's bitrate callback and forwards errors to
 * Unity. Most controls do nothing, and most getters return a default, while m_Player is null, and
 * Stop releases the player and clears it.
 */
package com.netease.l10.cc;

import android.util.Log;

import com.EasyMovieTexture.EasyMovieTexture;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public abstract class CCWrapper extends EasyMovieTexture {

	protected IjkMediaPlayer m_Player = null;
	private boolean m_HardwareDecode = true;
	
	private String m_Agent = "";
	private boolean m_IsFromAssets = false;
	private int m_ErrorCode = 0;

	/**
	 * Holds the bitrate names from the latest callback, each followed by a comma; for example
	 * ["720p","1080p"] gives "720p,1080p,".
	 */
	private String m_VbrList = "";
	/**
	 * Holds the return code of the last start call in Play; any nonzero value makes IsError true.
	 */
	private int m_PlayResult = 0;

	protected void AddListener()
	{
		if (m_Player!=null)
		{
			IMediaPlayer.onReportStatics listener = new IMediaPlayer.onReportStatics()
			{
				@Override
				public native void reportHttpStatics(String status);
			};
			
			IMediaPlayer.onGetVbrListListener getVbrListListener = new IMediaPlayer.onGetVbrListListener()
			{
				@Override
				public void setVbrList(List<String> list, String curVbr)
				{
					StringBuilder sb=new StringBuilder();
					if (list!=null)
					{
						for (int i=0; i<list.size(); i++)
						{
							sb.append(list.get(i));
							sb.append(",");
						}
					}
					// Each callback replaces the whole list, and a null list leaves an empty
					// string.
					m_VbrList = sb.toString();
				}
			};
			m_Player.setOnGetVbrListListener(getVbrListListener);
			
			IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra)
				{
					// Notifies the Unity object "CCPlayer" with the message "VideoError" and an
					// empty argument, whatever the error codes.
					UnityPlayer.UnitySendMessage("CCPlayer", "VideoError", "");
					return false;
				}
			};
			m_Player.setOnErrorListener(errorListener);
		}
	}
	
	private	boolean				m_IsFree;
	private long 				m_GameUid;
	private String 				m_Sid;
	private String 				m_Url;
	private String 				m_Src;
	private	String    			m_Urs;
	private String	 			m_StrVbr;
	private String				m_StrLogExtraInfo;

	/**
	 * The counter is shared by all instances, so each new wrapper gets a distinct code until the
	 * counter wraps.
	 */
	static private int codeGenerate = 0;

	protected int code = 0;

	protected boolean m_EnableRenderSurface = true;

	private boolean	m_Report = false;

	public CCWrapper(){
		// Resetting before the pre-increment keeps codes in 1..MAX_VALUE and stops them from
		// overflowing to negative; at MAX_VALUE the next code is 1.
		if(codeGenerate == Integer.MAX_VALUE){
			codeGenerate = 0;
		}
		code = ++codeGenerate;
	}
	
	public int GetCurrentTexture()
	{
		if (m_Player != null)
		{
			return m_Player.getTextureName();
		}
		else
		{
			// -1 signals that there is no texture because no player exists yet.
			return -1;
		}
	}

	public long GetCurrentTime() {
		if(m_Player != null)
			return m_Player.getCurrentPosition();
		else
			return 0;
	}

	public boolean GetHardwareDecode() {
		if(m_EnableRenderSurface)
			return m_HardwareDecode;

		// without a render surface, hardware decoding also needs a preferred H.264 decoder
		return m_HardwareDecode && (GetPreferH264Decoder() != null);
	}

	public boolean GetIsMediaCodec() {
		return(m_Player.isMediaCodec());
	}

	protected abstract String GetPreferH264Decoder();

	public String GetVbrList()
	{
		if (m_VbrList==null)
		{
			return "";
		}
		return m_VbrList;
	}

	public String GetVbrName()
	{
		if (m_Player != null)
		{
			return m_Player.getCurrentPlayVbr();
		}
		return "";
	}

	public long GetWholeTime() {
		if(m_Player != null)
			return m_Player.getDuration();
		else
			return 0;
	}

	/**
	 * Subclasses call this right after creating m_Player; the render surface is enabled only when
	 * both the surface flag and the hardware-decode flag are set.
	 */
	protected void InitInternal()
	{
		m_Player.setOption(4, "enable-accurate-seek", 0);
		if (m_EnableRenderSurface && m_HardwareDecode)
		{
			m_Player.setRenderSurfaceEnabled(m_EnableRenderSurface);
		}
	}

	public abstract void InitPlayer();

	public boolean IsError() {
		return (m_PlayResult != 0);
	}
	public boolean IsPlaying() {
		if(m_Player != null)
			return m_Player.isPlaying();
		else
			return false;
	}
	public void MuteAudio(boolean muteAudio) {
		if(m_Player != null){
			if(muteAudio)
				m_Player.setMuted(1);
			else
				m_Player.setMuted(0);
		}
	}
	@Override
	public void Pause() {
		if(m_Player != null)
		{
			m_Player.pause();
			// Pause also mutes, and Resume unmutes, so audio follows the paused state.
			m_Player.setMuted(1);
		}
	}
	public void Play() {
		if(m_Player == null)
		{
			Log.d("ccplayer", "播放器没有初始化");
			return;
		}

		// A player that is already playing is stopped first, so calling Play again restarts from
		// the stored settings.
		if(m_Player.isPlaying())
			m_Player.stop();

		// A non-empty src selects the full start with account, bitrate and log fields; the user
		// agent and the assets flags are ignored on this path.
		if(m_Src != null && m_Src.length() != 0)
		{
			m_PlayResult = m_Player.StartPlay(m_Url, m_Src, m_Urs, m_GameUid, m_Sid, m_StrVbr, m_StrLogExtraInfo, m_IsFree);
		}
		else
		{
			if (m_Agent!=null && m_Agent.length()!=0)
			{
				m_Player.setAvFormatOption("user-agent", m_Agent);
			}
			if (m_IsFromAssets)
			{
				// isAssets2 from SetInfo chooses the streaming assets reader over the plain one.
				if (m_UseStreamingRead)
				{
					m_PlayResult = m_Player.StartPlayFromAssets2(UnityPlayer.currentActivity.getAssets(), m_Url);
				}
				else
				{
					m_PlayResult = m_Player.StartPlayFromAssets(UnityPlayer.currentActivity.getAssets(), m_Url);
				}
			}
			else
			{
				m_PlayResult = m_Player.StartPlay(m_Url);
			}
		}
	}


	/**
	 * Only stores values, which take effect on the next InitPlayer or Play; enableRenderSurface
	 * must be set before InitPlayer because InitInternal and GetHardwareDecode read it there.
	 */
	public void SetInfo(
			String url,
			String src,
			String urs,
			long gameUid,
			String sid,
			String vbr,
			String strLogExtraInfo,
			boolean freeNetwork,
			String userAgent,
			boolean useAssets,
			boolean isAssets2,
			boolean enableRenderSurface)
	{
		m_Url = url;
		m_Src = src;
		m_Urs = urs;
		m_GameUid = gameUid;
		m_Sid = sid;
		m_StrVbr = vbr;
		m_StrLogExtraInfo = strLogExtraInfo;
		m_IsFree = freeNetwork;
		m_Agent = userAgent;
		m_IsFromAssets = useAssets;
		m_UseStreamingRead = isAssets2;

		m_EnableRenderSurface = enableRenderSurface;
	}
	public void Resume() {
		if(m_Player != null)
			{
			m_Player.start();
			m_Player.setMuted(0);
			}
	}
	public void Seek(float timerate) {
		if(m_Player != null){
			// timerate is a fraction of the duration; a 60000 duration with 0.5 seeks to 30000,
			// and the cast truncates any fraction.
			long tempPosition = (long)(m_Player.getDuration() * timerate);
			m_Player.seekTo(tempPosition);
		}
	}

	public void SetHardwareDecode(boolean m_HardwareDecode) {
		this.m_HardwareDecode = m_HardwareDecode;
	}

	public void SetLoop(boolean bloop)
	{
		if(m_Player != null){
			if (bloop)
			{
				m_Player.setLoopLocalFileNumber(0);
			}
			else
			{
				m_Player.setLoopLocalFileNumber(1);
			}
		}
	}

	public void SetReport(boolean m_Report) {
		this.m_Report = m_Report;
	}

	@Override
	public void SetSpeed(float speed) {
		if(m_Player != null)
			m_Player.setSpeed(speed);
	}

	@Override
	public void SetVolume(float volume) {
		if(m_Player != null)
			m_Player.setVolume(volume, volume);
	}

	@Override
	public void Stop() {
		if(m_Player != null){
			// stopPlay runs only while playing, but release always runs, and nulling the field
			// turns later calls into no-ops until InitPlayer makes a new player.
			if(m_Player.isPlaying())
				m_Player.stopPlay();
			m_Player.release();
			m_Player = null;
		}
	}
	private boolean m_UseStreamingRead = false;

}
