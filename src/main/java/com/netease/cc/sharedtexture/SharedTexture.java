package com.netease.cc.sharedtexture;

import android.hardware.HardwareBuffer;

import com.netease.cc.utils.SharedTextureLoader;

/**
 * A HardwareBuffer the game renders into, shown as an external texture of the current GL context.
 */
public class SharedTexture {
    static {
        SharedTextureLoader.load();
    }

    private final HardwareBuffer buffer;

    public SharedTexture(HardwareBuffer buffer) {
        if (buffer == null) throw new IllegalArgumentException("no hardware buffer");
        this.buffer = buffer;
    }

    /** Binds the buffer's image to the OES texture; 0 on success. */
    public int bindToTexture(int textureId) {
        return nBindToTexture(buffer, textureId);
    }

    private static native int nBindToTexture(HardwareBuffer buffer, int textureId);
}
