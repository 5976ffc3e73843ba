/*
 * Stand-in for the Unity plug-in's frame buffer bridge (outside code, not had here). Per player code
 * it keeps the latest frame sent (the three planes copied one after another) and swapData makes it
 * the frame the Unity side reads (getFrontData); destroy drops both.
 */
package com.example.addressbuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class bufferAddress {
    private static final Map<Integer, byte[]> BACK = new HashMap<>();
    private static final Map<Integer, byte[]> FRONT = new HashMap<>();

    public void sendDataToUnity(ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int height, int code) {
        int ySize = Math.min(y.remaining(), stride * height);
        ByteBuffer[] planes = y == u ? new ByteBuffer[]{y} : new ByteBuffer[]{y, u, v};
        int total = 0;
        for (ByteBuffer p : planes) total += p == y ? ySize : p.remaining();
        byte[] frame = new byte[total];
        int at = 0;
        for (ByteBuffer p : planes) {
            int n = p == y ? ySize : p.remaining();
            p.duplicate().get(frame, at, n);
            at += n;
        }
        synchronized (BACK) {
            BACK.put(code, frame);
        }
    }

    public void swapData(int code) {
        synchronized (BACK) {
            byte[] frame = BACK.remove(code);
            if (frame != null) FRONT.put(code, frame);
        }
    }

    public void destroy(int code) {
        synchronized (BACK) {
            BACK.remove(code);
            FRONT.remove(code);
        }
    }

    /** The frame the Unity side reads for code, or null. */
    public static byte[] getFrontData(int code) {
        synchronized (BACK) {
            return FRONT.get(code);
        }
    }
}
