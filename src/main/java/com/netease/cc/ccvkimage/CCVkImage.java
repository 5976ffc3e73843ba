/*
 * Wraps a native Vulkan image of a given size created against a caller-supplied native Vulkan
 * context. The handle, 0 on failure, is checked before GetVkImage and GetHardwareBuffer reach
 * native code, and Release destroys the image once and zeroes the handle.
 */
package com.netease.cc.ccvkimage;

import android.util.Log;

import com.netease.cc.RecordConfig;
import com.netease.cc.utils.SharedTextureLoader;

import java.util.Locale;

public class CCVkImage implements RecordConfig.BufferSource {
  private long nativeHandle = 0;

  public CCVkImage(long nativeVulkanContext, int width, int height) {
    nativeHandle = nCreate(nativeVulkanContext, width, height);
    // A 0 handle means creation failed; both cases only log, so the object exists either way and
    // its getters then return 0 or null.
    if (nativeHandle != 0) {
      Log.i("CCVkImage", String.format(Locale.US, "New CCVkImage Native Handle-0x%x Suc", nativeHandle));
    } else {
      Log.i("CCVkImage", String.format(Locale.US, "New CCVkImage Native Handle-0x%x Error", nativeHandle));
    }
  }

  public long GetVkImage() {
    if (nativeHandle == 0) {
      Log.e("CCVkImage", String.format(Locale.US, "Error GetVkImage NativeHandle-%d", nativeHandle));
      return 0;
    }
    return nGetVkImage(nativeHandle);
  }

  public Object GetHardwareBuffer() {
    if (nativeHandle == 0) {
      Log.e("CCVkImage", String.format(Locale.US, "Error GetHardwareBuffer NativeHandle-%d", nativeHandle));
      return null;
    }

    return nGetHardwareBuffer(nativeHandle);
  }

  /**
   * These native methods are public, so callers can reach them directly without the zero-handle
   * checks in the wrappers.
   */
  public native long nCreate(long nativeVulkanContext, int width, int height);

  public native void nDestroy(long nativeHandle);

  public native long nGetVkImage(long nativeHandle);

  public native Object nGetHardwareBuffer(long nativeHandle);


  public void Release() {
    if (nativeHandle != 0) {
      nDestroy(nativeHandle);
      nativeHandle = 0;
    }
  }

  static {
    // Runs once at class initialization, before any native method of this class is called.
    SharedTextureLoader.load();
  }
}
