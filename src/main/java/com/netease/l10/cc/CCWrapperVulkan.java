/*
 * Plays video with an IjkMediaPlayer that hands out raw decoded Y, U and V planes, which are
 * copied into a bufferAddress for Unity. The decoder callback copies each frame and stores its
 * size, stride and angle in temporary fields. SwapData moves those values into the fields the
 * getters read and then swaps the buffer. Both steps hold one write lock, so the getters describe
 * the last swapped frame, not one still arriving.
 */
package com.netease.l10.cc;

import com.example.addressbuffer.bufferAddress;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCWrapperVulkan extends CCWrapper {
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock readLock = rwl.readLock();
    private Lock writeLock = rwl.writeLock();

    private int vulkanWidth = 0;
    private int vulkanHeight = 0;
    private int vulkanyStride = 0;
    private int vulkanAngle = 0;

    /**
     * Written by the decoder callback for every frame; only SwapData makes them visible to the
     * getters.
     */
    private int tempVulkanWidth = 0;
    private int tempVulkanHeight = 0;
    private int tempVulkanyStride = 0;
    private int tempVulkanAngle = 0;

    private bufferAddress sendBuffer = new bufferAddress();

    private boolean hasStop = false;

    public int GetCode() {
        return code;
    }

    /**
     * A fixed string is returned; IjkMediaPlayer is not asked.
     */
    protected String GetPreferH264Decoder() {
        return "success";
    }

    public int GetVideoAngle() {
        return vulkanAngle;
    }

    public int GetVideoHeight() {
        if (null == m_Player)
            return 0;
        else
            return vulkanHeight;
    }

    public int GetVideoWidth() {
        if (null == m_Player)
            return 0;
        else
            return vulkanWidth;
    }

    /**
     * Stride and angle skip the player check that width and height make, so both stay 0 until the
     * first SwapData.
     */
    public int GetVideoYStride() {
        return vulkanyStride;
    }

    public void InitPlayer() {
        if (m_Player == null) {

            m_Player = new IjkMediaPlayer();
            InitInternal();
            if (GetHardwareDecode()) {
                m_Player.setMediaCodecEnabled(true);
            } else {
                m_Player.setMediaCodecEnabled(false);
            }
            // decoded raw YUV planes are handed to Unity; sizes are applied on SwapData
            m_Player.setDecodeRawData(1);
            m_Player.setRawDecoderListener(new IMediaPlayer.OnRawDecodeListener() {
                public void onRawImageAvailable(ByteBuffer yBuffer, int stridey, ByteBuffer uBuffer, int strideu, ByteBuffer vBuffer,
                                                int stridev, int width, int height, int totalbytes, int angle) {
                    writeLock.lock();
                    // Frames after Stop are dropped, and because Stop takes the same lock, no
                    // frame is copied into a destroyed buffer.
                    if (!hasStop) {
                        tempVulkanWidth = width;
                        tempVulkanHeight = height;
                        tempVulkanyStride = stridey;
                        tempVulkanAngle = angle;
                        sendBuffer.sendDataToUnity(yBuffer, uBuffer, vBuffer, stridey, height, code);
                    }
                    writeLock.unlock();
                }
            });
            AddListener();
        }
    }

    public boolean Load() {
        if (m_Player == null) {
            InitPlayer();
        }
        Play();
        return true;
    }

    public void Stop() {
        writeLock.lock();
        hasStop = true;
        // The buffer is always destroyed here, since this class has no on-top case.
        sendBuffer.destroy(code);
        writeLock.unlock();

        super.Stop();
    }

    public void SwapData() {
        this.writeLock.lock();

        this.vulkanWidth = tempVulkanWidth;
        this.vulkanHeight = tempVulkanHeight;
        this.vulkanyStride = tempVulkanyStride;
        this.vulkanAngle = tempVulkanAngle;

        sendBuffer.swapData(code);
        this.writeLock.unlock();
    }
}
