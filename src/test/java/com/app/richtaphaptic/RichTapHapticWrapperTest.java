/*
 * A Robolectric test of the haptic wrapper against a vibrator test double that records what it
 * plays. It plays a version 1 and a version 2 HE file, then prebaked ids with several loop counts,
 * and then checks stop and unInit.
 */
package com.app.richtaphaptic;

import android.os.Looper;

import com.ralverix.haptic.base.HeSamples;
import com.richtap.vibrator.RichTapVibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RichTapHapticWrapperTest {
    @Test
    public void wrapperPlaysFilesAndPrebakedEffects() throws Exception {
        RichTapHapticWrapper wrapper = new RichTapHapticWrapper();
        wrapper.init(RuntimeEnvironment.getApplication());
        assertTrue(wrapper.deviceSupportsRichTapEffect());
        RichTapVibrator device = RichTapVibrator.getInstance(RuntimeEnvironment.getApplication());
        // Clears the recorded plays, so the counts asserted below start from zero.
        device.playedIds.clear();

        File v1 = File.createTempFile("hev1", ".he"), v2 = File.createTempFile("hev2", ".he");
        Files.write(v1.toPath(), HeSamples.V1.getBytes());
        Files.write(v2.toPath(), HeSamples.V2.getBytes());
        wrapper.playHaptic(v1.getPath(), 0, 0, 255);
        assertEquals(2, device.lastData[2]);
        wrapper.playHaptic(v2.getPath(), 0, 0, 255);
        assertEquals(3, device.lastData[2]);

        // 10051 is one past PrebakedEffectPatterns.LAST_ID.
        wrapper.playPrebakeById(10051, 1);
        wrapper.playPrebakeById(10001, 0);
        assertEquals(2, device.playedIds.size());
        wrapper.playPrebakeById(10001, 2);
        // The looped play is spread over time, so the main looper is idled 50 ms at a time for up
        // to 100 rounds until four plays are recorded.
        for (int i = 0; i < 100 && device.playedIds.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(4, device.playedIds.size());
        wrapper.stop();
        // After stop, the double's lastId is expected to be -1.
        assertEquals(-1, device.lastId);
        wrapper.unInit();
        // After unInit, a play must record nothing, so the count stays at 4.
        wrapper.playPrebakeById(10001, 1);
        assertEquals(4, device.playedIds.size());
    }
}
