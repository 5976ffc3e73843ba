/*
 * Owns a native buffer of fixed width and height, created in the constructor and addressed by a
 * long handle that every push and query passes to native code. RGBA pixels can be pushed from a
 * ByteBuffer or a byte array, and Release frees the buffer once and zeroes the handle.
 */
package com.netease.cc.ccvkimage;

import android.util.Log;

import com.netease.cc.RecordConfig;
import com.netease.cc.utils.SharedTextureLoader;

import java.nio.ByteBuffer;

public class CCHBuffer implements RecordConfig.BufferSource {

  public CCHBuffer(int width, int height) {
    nativeHandle = nCreate(width, height);
    Log.i("CCHBuffer", String.format("Create CCHBuffer %d", nativeHandle));
  }

  public int PushRGBA(ByteBuffer buffer, int size) {
    return nPushRGBABuffer(nativeHandle, buffer, size);
  }

  public int PushRGBA(byte[] px, int size) {
    return nPushRGBA(nativeHandle, px, size);
  }

  public Object GetHardwareBuffer() {
    return nGetHardwareBuffer(nativeHandle);
  }

  public void Release() {
    // The zero check makes repeated Release calls harmless; pushes after Release pass handle 0 to
    // native code.
    if (nativeHandle != 0) {
      nDestroy(nativeHandle);
      nativeHandle = 0;
    }
  }

  private native long nCreate(int width, int height);

  private native Object nGetHardwareBuffer(long nativeHandle);

  private native int nPushRGBABuffer(long nativeHandle, ByteBuffer buffer, int size);

  private native int nPushRGBA(long nativeHandle, byte[] px, int size);

  private native void nDestroy(long nativeHandle);

  static {
    // Runs once at class initialization, before the constructor can call nCreate.
    SharedTextureLoader.load();
  }

  private long nativeHandle = 0;
}
