/*
 * Checks the lifecycle of CCHBuffer and CCVkImage under Robolectric: how pushed RGBA data is
 * checked against the buffer size, the HardwareBuffer each one exposes, and that calling Release
 * twice does not throw.
 */
package com.netease.cc.ccvkimage;

import android.hardware.HardwareBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CCBuffersTest {
    @Test
    public void hardwareBufferImageTakesRgbaAndReleasesOnce() {
        CCHBuffer buffer = new CCHBuffer(4, 2);
        assertEquals(0, buffer.PushRGBA(new byte[4 * 2 * 4], 32));
        // A 4x2 RGBA buffer needs 4*2*4 = 32 bytes, so a push of 64 is refused with -1.
        assertEquals(-1, buffer.PushRGBA(new byte[64], 64));
        assertEquals(0, buffer.PushRGBA(ByteBuffer.allocateDirect(32), 32));
        HardwareBuffer hb = (HardwareBuffer) buffer.GetHardwareBuffer();
        assertEquals(4, hb.getWidth());
        assertEquals(2, hb.getHeight());
        // Repeated calls return the same HardwareBuffer object rather than a new one.
        assertSame(hb, buffer.GetHardwareBuffer());
        buffer.Release();
        buffer.Release();
    }

    @Test
    public void vulkanImageNeedsAContext() {
        CCVkImage image = new CCVkImage(0x1234, 8, 8);
        assertNotEquals(0, image.GetVkImage());
        assertEquals(8, ((HardwareBuffer) image.GetHardwareBuffer()).getWidth());
        image.Release();
        image.Release();
        // After Release the image handle reads 0, and an image built with a zero first argument
        // has no hardware buffer.
        assertEquals(0, image.GetVkImage());
        assertNull(new CCVkImage(0, 8, 8).GetHardwareBuffer());
    }
}
