package com.netease.cc.recordlib;

import java.nio.ByteBuffer;

/**
 * Bridge to the native recorder ("recordlib"): the encoder hands it SPS/PPS, then each encoded
 * frame with its codec and adjusted times in ms.
 */
public class RecordLib {
    static {
        System.loadLibrary("recordlib");
    }

    public static native int initVideoSpsPps(ByteBuffer buffer, int offset, int size);

    public static native void addVideoFrame(ByteBuffer buffer, int offset, int size, long pts, long dts, boolean isKeyFrame);
}
