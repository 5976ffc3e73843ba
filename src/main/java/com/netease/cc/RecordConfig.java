package com.netease.cc;

import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;

/**
 * Capture settings the game gives: the game texture, its rotation, the buffers a Vulkan game
 * renders into, the screen projection and the GL context to share.
 */
public class RecordConfig {

    /**
     * A buffer the game renders into, handing out its HardwareBuffer (CCVkImage, CCHBuffer).
     */
    public interface BufferSource {
        Object GetHardwareBuffer();
    }

    private int textureId = -1;
    private Object[] rotationParams;
    private BufferSource primaryBufferSource;
    private BufferSource secondaryBufferSource;
    private HardwareBuffer hardwareBuffer;
    private MediaProjection mediaProjection;
    private EGLContext sharedContext;

    /** -1 when the game gives none. */
    public int getTextureId() { return textureId; }
    public void setTextureId(int textureId) { this.textureId = textureId; }

    /** Three Integers: horizontal flip, vertical flip, rotation; null to keep the caller's. */
    public Object[] getRotationParams() { return rotationParams; }
    public void setRotationParams(int flipHorizontal, int flipVertical, int rotation) {
        rotationParams = new Object[]{flipHorizontal, flipVertical, rotation};
    }

    public BufferSource getPrimaryBufferSource() { return primaryBufferSource; }
    public void setPrimaryBufferSource(BufferSource source) { primaryBufferSource = source; }
    public BufferSource getSecondaryBufferSource() { return secondaryBufferSource; }
    public void setSecondaryBufferSource(BufferSource source) { secondaryBufferSource = source; }
    public HardwareBuffer getHardwareBuffer() { return hardwareBuffer; }
    public void setHardwareBuffer(HardwareBuffer buffer) { hardwareBuffer = buffer; }
    public MediaProjection getMediaProjection() { return mediaProjection; }
    public void setMediaProjection(MediaProjection projection) { mediaProjection = projection; }
    public EGLContext getSharedContext() { return sharedContext; }
    public void setSharedContext(EGLContext context) { sharedContext = context; }
}
