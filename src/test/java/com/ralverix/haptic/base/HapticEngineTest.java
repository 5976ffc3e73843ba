/*
 * Tests the haptic engine singleton end to end against the vibrator device object, reading back
 * what the device last received (lastData, lastTimings, lastAmplitudes, lastId, playedIds). The
 * engine and device are shared instances that keep state between tests, so setUp stops playback,
 * resets both gains to 255 and clears the play record. Looped playback runs on delayed main-looper
 * messages, so waitFor advances Robolectric's simulated clock and also sleeps briefly for real
 * threads. Other tests cover intensity scaling, the repeat executor's play count and pattern
 * durations parsed from the shared HE samples.
 */
package com.ralverix.haptic.base;

import android.os.Looper;

import com.ralverix.haptic.duration.multi.MultiPatternDuration;
import com.ralverix.haptic.duration.single.PatternDuration;
import com.richtap.vibrator.RichTapVibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HapticEngineTest {
    private HapticEngine engine;
    private RichTapVibrator device;

    @Before
    public void setUp() {
        // Both objects come from getInstance on the application context, so each test sees what
        // the previous one left unless it is reset below.
        engine = HapticEngine.getInstance(RuntimeEnvironment.getApplication());
        device = RichTapVibrator.getInstance(RuntimeEnvironment.getApplication());
        engine.stopAll();
        engine.setGlobalGain(255);
        engine.setChannelGain(0, 255);
        // Clearing the record lets each test count plays from zero.
        device.playedIds.clear();
    }

    /** Lets simulated time pass until done, so the executor's delayed messages run. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s of simulated time; the 5 ms real sleep gives
        // worker threads time to run between rounds, and the final assert fails the test if done
        // never becomes true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void hePatternReachesTheDeviceAsEventsAndWaveform() {
        engine.playHePattern(HeSamples.V1, 0, 0, 255, 0);
        int[] data = device.lastData;
        assertArrayEquals(new int[]{3, 1, 2}, java.util.Arrays.copyOf(data, 3));
        assertEquals(3 + 8 + 3 * 4 + 7, data.length);
        assertEquals(4096, data[3]);
        assertEquals(50, data[3 + 8 + 3 + 1]);                       // second curve point, intensity 0.5
        assertEquals(4097, data[3 + 20]);
        assertEquals(300, data[3 + 20 + 3]);
        // At amplitude 255, 204 is 80 % of 255 for the continuous event and 153 is 60 % of 255 for
        // the transient; 200 matches the continuous event's duration and 100 the gap up to the
        // transient at 300.
        assertArrayEquals(new long[]{200, 100, 48}, device.lastTimings);
        assertArrayEquals(new int[]{204, 0, 153}, device.lastAmplitudes);

        engine.playHePattern(HeSamples.V2, 0, 0, 255, 0);
        assertEquals(1100, device.lastData[3 + 7 + 3]);               // list start + relative time
        engine.playHePattern("{\"Metadata\":{\"Version\":3}}", 0, 0, 255, 0);
        // A version 3 text is not played, so the count stays at the two plays above.
        assertEquals(2, device.playedIds.size());
    }

    @Test
    public void loopRepeatsUpdatesAndStops() throws Exception {
        // The loop must play at least twice before its amplitude is checked.
        engine.playPatternLooped(HeSamples.V1, -1, 20, 200, 10);
        waitFor(() -> device.playedIds.size() >= 2);
        assertEquals(160, device.lastAmplitudes[0]);                  // intensity 80 % of amplitude 200
        // updatePattern changes the running loop's amplitude: 80 % of 100 gives the 80 checked
        // after the next play.
        engine.updatePattern(HeSamples.V1, -1, 20, 100, 10);
        int before = device.playedIds.size();
        waitFor(() -> device.playedIds.size() > before);
        assertEquals(80, device.lastAmplitudes[0]);
        engine.stopById(HapticEngineImpl.PATTERN_ID);
        int stopped = device.playedIds.size();
        // Two simulated seconds after the stop must bring no further play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(50);
        assertEquals(stopped, device.playedIds.size());
    }

    @Test
    public void prebakedEffectsAndGains() {
        assertEquals(10003, engine.findEffectId("prebaked_3"));
        assertEquals(-1, engine.findEffectId("unknown"));
        engine.playPrebaked(10003, 60, 50);
        assertEquals(10003, device.lastId);
        assertEquals(20, device.lastData[3 + 4]);                    // scaleIntensity(60, 50)
        // Global gain 128 with full channel gain scales the continuous event's 80 % of 255: 80 *
        // 128 / 100 = 102.
        engine.setGlobalGain(128);
        engine.setChannelGain(0, 255);
        engine.playHePattern(HeSamples.V1, 0, 0, 255, 0);
        assertEquals(80 * 128 / 100, device.lastAmplitudes[0]);
        engine.pausePrebaked(HapticEngineImpl.PATTERN_ID);
        assertEquals(-1, device.lastId);
    }

    @Test
    public void scaleIntensityBands() {
        // Each row is {first argument, second argument, expected}; first arguments 0, -1 and 101
        // give 0, and 50@68 → 20 next to 50@69 → 15 puts a band edge between 68 and 69 in the
        // second argument.
        int[][] cases = {{1, 41, 15}, {50, 68, 20}, {75, 50, 30}, {100, 50, 30}, {101, 50, 0}, {0, 50, 0},
                {49, 40, 10}, {50, 69, 15}, {100, 100, 15}, {-1, 100, 0}};
        for (int[] c : cases) assertEquals(c[0] + "@" + c[1], c[2], HapticEngine.scaleIntensity(c[0], c[1]));
    }

    @Test
    public void executorPlaysRepeatCountPlusOne() throws Exception {
        // Each row is {repeat count, expected plays}: a count of 0 plays once and a count of 2
        // plays three times.
        int[][] cases = {{0, 1}, {2, 3}};
        for (int[] c : cases) {
            RepeatExecutor executor = new RepeatExecutor();
            AtomicInteger plays = new AtomicInteger();
            executor.start2(c[0], 10, 20, plays::incrementAndGet);
            waitFor(() -> plays.get() >= c[1]);
            // Extra simulated time after reaching the target confirms that no further play
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            assertEquals(c[1], plays.get());
            executor.quit2();
        }
        RepeatExecutor endless = new RepeatExecutor();
        AtomicInteger plays = new AtomicInteger();
        endless.start2(-1, 10, 20, plays::incrementAndGet);
        waitFor(() -> plays.get() >= 5);
        endless.quit2();
        // With -1 the remaining count starts at Integer.MAX_VALUE and drops by one per play, so
        // after n plays it is MAX_VALUE - n + 1, within a delta of 1.
        assertEquals(Integer.MAX_VALUE - plays.get() + 1, endless.remainingRepeats, 1);
    }

    @Test
    public void durationsOfParsedFiles() {
        PatternDuration v1 = HeUtils.parseHe10(HeSamples.V1);
        assertEquals(1, v1.getVersion());
        // 348 is the transient's start at 300 plus the 48 ms that ends the device timings in the
        // first test.
        assertEquals(348, v1.getDuration());
        // Lengthening the continuous event to 500 ms makes it outlast the transient, so the
        // duration becomes 500.
        assertEquals(500, HeUtils.parseHe10(HeSamples.V1.replace("\"Duration\":200", "\"Duration\":500")).getDuration());
        MultiPatternDuration v2 = HeUtils.parseHe20(HeSamples.V2);
        assertEquals(2, v2.getVersion());
        // 1300 is the second list's start 1000 plus its continuous event's relative time 100 and
        // duration 200.
        assertEquals(1300, v2.getDuration());
    }
}
