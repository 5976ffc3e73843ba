/*
 * Plays video with an IjkMediaPlayer into an OpenGL texture that is drawn as a background behind
 * or over the Unity view. The native "videobuffer" library supplies the frame buffer calls:
 * SwapData swaps buffers under the write lock, and RLock/RUnlock let readers hold that swap off.
 * The player needs a texture ID, and it may arrive before or after the player exists. InitPlayer
 * binds it if it is already known, and SetSurfaceTextureID binds it when it arrives later.
 * UpdateVideoTexture pulls each frame into the texture, and GetScaleAndOffset gives the
 * texture-coordinate crop for drawing. ShowPlayerBackGround builds the view helper once, and Close
 * tears it down.
 */
package com.netease.NewPlayer;

import android.graphics.SurfaceTexture;

import com.netease.Player.CCPlayerUtilsInterface;
import com.netease.l10.cc.CCWrapper;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class NewCCWrapperBackGround extends CCWrapper {
    /**
     * The decoder lookup is cached, so IjkMediaPlayer is queried only on the first call and later
     * calls return the stored value, even if it is null.
     */
    private boolean m_FirstGetH264 = true;
    private String m_H264Decoder = null;
    @Override
    protected String GetPreferH264Decoder()
    {
        if (m_FirstGetH264)
        {
            m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
            m_FirstGetH264 = false;
        }
        return m_H264Decoder;
    }
    static {
        // Runs when the class is initialized, so the native methods below are bound before any
        // instance can call them.
        System.loadLibrary("videobuffer");
    }

    public native void getData(ByteBuffer tempBuffer);

    public native void destroyData();

    public native int getDataWidth();

    public native int getDataHeight();

    public native void swapBuffer();

    /**
     * Set by SetScreenSize and read only by GetScaleAndOffset when no CCPlayerUtilsInterface is
     * set. A zero height makes the render ratio infinite or NaN.
     */
    private int renderWidth;//的长度
    private int renderHeight;

    private CCPlayerUtilsInterface m_CCPlayerUtils;
    private NewVideoFrameUtils m_VideoFrameUtils;



    public void SetBackGroundTop(boolean isBackGroundTop)
    {

    }
    public void SetVideoViewTop(boolean isBackGroundTop)
    {
        if (m_VideoFrameUtils!=null)
        {
            m_VideoFrameUtils.SetVideoViewTop(isBackGroundTop);
        }
    }

    /**
     * Callers must pair each RLock with RUnlock. While any read lock is held, SwapData blocks.
     */
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock readLock = rwl.readLock();
    private Lock writeLock = rwl.writeLock();


    public void RLock()
    {
        readLock.lock();
    }

    public void RUnlock()
    {
        readLock.unlock();
    }

    public void SetScreenSize(int w, int h)
    {

        renderWidth = w;
        renderHeight = h;
    }
    public void SwapData()
    {

        writeLock.lock();
        swapBuffer();
        writeLock.unlock();
    }
    /**
     * A value of -1 means no texture ID has been supplied yet.
     */
    private int m_SurfaceTextureID = -1;
    private SurfaceTexture m_SurfaceTexture=null;
    public void SetSurfaceTextureID(int surfaceTextureID)
    {
        m_SurfaceTextureID = surfaceTextureID;
        // A player made before the texture existed, or before the GL context was made again,
        // takes the new texture here.
        if (m_Player!=null && m_SurfaceTextureID!=-1)
        {
            // In hardware decoding, any earlier SurfaceTexture is released before a new one is
            // made on this ID, and the player decodes into it through MediaCodec. In software
            // decoding, the player gets the raw texture ID.
            if (GetHardwareDecode())
            {
                if (m_SurfaceTexture!=null)
                    m_SurfaceTexture.release();
                m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
                m_Player.setMediaCodecEnabled(true);
                m_Player.setSurfaceTexture(m_SurfaceTexture);
            }
            else
                m_Player.setTextureId(m_SurfaceTextureID);
        }
    }
    @Override
    public void InitPlayer()
    {
        if (m_Player==null)
        {
            m_Player = new IjkMediaPlayer();
            InitInternal();
            if (GetHardwareDecode())
            {
                // Without a texture ID set by SetSurfaceTextureID beforehand, hardware decode gets
                // its SurfaceTexture when the ID arrives.
                if (m_SurfaceTextureID!=-1)
                {
                    if (m_SurfaceTexture!=null)
                        m_SurfaceTexture.release();
                    m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
                    m_Player.setMediaCodecEnabled(true);
                    m_Player.setSurfaceTexture(m_SurfaceTexture);
                }

            }
            else {
                // The ID is passed as it stands, which is -1 if none has been set yet. A later
                // SetSurfaceTextureID call replaces it.
                m_Player.setMediaCodecEnabled(false);
                m_Player.setTextureId(m_SurfaceTextureID);
            }
            AddListener();
        }
    }

    @Override
    public int GetVideoWidth() {
        return m_Player==null?0:m_Player.getVideoWidth();
    }


    @Override
    public int GetVideoHeight() {
        return m_Player==null?0:m_Player.getVideoHeight();
    }

    @Override
    public void UpdateVideoTexture()
    {
        // Hardware decoding requires that a SurfaceTexture was already made from a texture ID.
        // updateTexImage latches the newest decoded frame, and like other GL calls it must run on
        // the thread holding the GL context.
        if (GetHardwareDecode())
        {
            m_SurfaceTexture.updateTexImage();
            float[] mtx = new float[16];
            m_SurfaceTexture.getTransformMatrix(mtx);
        }
        else
        {
            if (m_Player!=null)
              m_Player.updateTextureContent();
        }
    }

    @Override
    public boolean Load() {

        // The player is created lazily on first load. Load always returns true.
        if (m_Player==null) {
            InitPlayer();
        }
        Play();
        return  true;
    }


    public void ShowPlayerBackGround(CCPlayerUtilsInterface utils,boolean isBackGroundTop)
    {

        m_CCPlayerUtils = utils;
        // Only the first call builds the frame utils and shows the view. Later calls just replace
        // the utils object used for scaling.
        if (m_VideoFrameUtils==null) {
            m_VideoFrameUtils = new NewVideoFrameUtils();
            m_VideoFrameUtils.ShowFragment(isBackGroundTop,this,true);
        }
    }


    public float[] GetScaleAndOffset()
    {
         // The layout is {scaleX, scaleY, offsetX, offsetY} in texture coordinates, and the
         // default shows the whole texture.
         float[] scaleAndOffsetTxt = new float[]{1.0f,1.0f,0.0f,0.0f};



        // When a utils object is present, it computes the values from the video size alone.
        if (m_CCPlayerUtils!=null)
        {
              int videoWidth = m_Player.getVideoWidth();
            int videoHeight = m_Player.getVideoHeight();

            scaleAndOffsetTxt = m_CCPlayerUtils.GetScaleAndOffset(videoWidth,videoHeight);
        }
        else
        {
            float screenVideoRatio = m_Player.getVideoWidth()*1.0f/m_Player.getVideoHeight();//视频的宽高比
            float renderRatio = renderWidth*1.0f/renderHeight;//传进来的渲染的宽高比
            // scale down the texture coordinates on one axis and center them
            if (screenVideoRatio>renderRatio)
            {
                float yTxtFactory = screenVideoRatio/renderRatio;
                scaleAndOffsetTxt[1] = 1.0f;
                scaleAndOffsetTxt[0] = 1 / yTxtFactory;
                scaleAndOffsetTxt[2] = 0.5f - scaleAndOffsetTxt[0] *  0.5f;
            }
            else
            {
                float xTxtFactory = renderRatio/screenVideoRatio;
                scaleAndOffsetTxt[0] = 1.0f;
                scaleAndOffsetTxt[1] = 1 / xTxtFactory;
                scaleAndOffsetTxt[3] = 0.5f - scaleAndOffsetTxt[1] *  0.5f;
            }
        }

        return scaleAndOffsetTxt;
    }



    public void Close()
    {
        // Dropping the utils lets the next ShowPlayerBackGround build a fresh view.
        if (m_VideoFrameUtils!=null)
        {
            m_VideoFrameUtils.HideFragment();
            m_VideoFrameUtils = null;
        }
    }
}
