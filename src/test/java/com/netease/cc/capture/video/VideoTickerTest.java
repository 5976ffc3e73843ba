/*
 * Tests `VideoTicker` capture for game textures, screen capture and a Vulkan buffer, and its
 * failure paths. Before each test a shadow AVC encoder is added that copies input to output; it is
 * cleared afterwards. The ticker works on delayed ticks, so `waitFor` advances simulated time on
 * the main looper and counts log lines until enough frames or events appear. Each test follows the
 * order Init, Start, then Stop, and the `init` helper varies only the capture type and the
 * texture.
 */
package com.netease.cc.capture.video;

import android.media.MediaFormat;
import android.os.Looper;

import com.netease.cc.RecordConfig;
import com.netease.cc.ccvkimage.CCHBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTickerTest {
    @Before
    public void setUp() {
        // A 1024-byte in/out AVC encoder that copies each input buffer to its output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    private static long count(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** Lets simulated time pass, so the worker's delayed ticks run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms simulated time plus 5 ms real time, so that tasks on other
        // threads can catch up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int init(VideoTicker ticker, RecordConfig config, int type, int texture) {
        // Fixed size and numbers for every capture; only the config, the type and the texture id
        // change.
        return ticker.Init(config, type, 0, 0, 320, 240, 25, 1_000_000, 1, 0, texture, 0, 0, 0);
    }

    @Test
    public void gameTextureCaptureTicksFramesIntoTheEncoder() throws Exception {
        VideoTicker ticker = new VideoTicker();
        // Type 1 with texture 7 is game-texture capture.
        assertEquals(0, init(ticker, new RecordConfig(), 1, 7));
        ticker.Start();
        waitFor(() -> count("NEglCore", "frame at ") >= 3);
        ticker.ForceIDR();
        waitFor(() -> count("VEnc", "[KeyFrame] Req Key Frame") == 1);
        ticker.Stop();
        long frames = count("NEglCore", "frame at ");
        // One simulated second after `Stop` must add no frames, so the ticks really stop; the
        // encoder must also log its stop once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(50);
        assertEquals(frames, count("NEglCore", "frame at "));
        assertEquals(1, count("VEnc", "Video Encoder Stopped"));
    }

    @Test
    public void screenCaptureAsksForTheStreamSize() throws Exception {
        VideoTicker ticker = new VideoTicker();
        // Type 2 with no texture (−1), with 16 and 8 where the helper passes zeros.
        assertEquals(0, ticker.Init(new RecordConfig(), 2, 16, 8, 320, 240, 25, 1_000_000, 1, 0, -1, 0, 0, 0));
        ticker.Start();
        waitFor(() -> count("NEglCore", "frame at ") >= 2);
        ticker.Stop();
        assertEquals(1, count("ScreenCapture", "ScreenCapture Start OK"));
    }

    @Test
    public void vulkanCaptureBindsTheGamesBuffer() throws Exception {
        RecordConfig config = new RecordConfig();
        CCHBuffer buffer = new CCHBuffer(64, 32);
        config.setPrimaryBufferSource(buffer);
        VideoTicker ticker = new VideoTicker();
        assertEquals(0, init(ticker, config, 3, -1));
        ticker.Start();
        waitFor(() -> count("NEglCore", "frame at ") >= 2);
        ticker.Stop();
        // The first `SharedTexture` log line shows the 64x32 buffer was bound.
        assertTrue(ShadowLog.getLogsForTag("SharedTexture").get(0).msg.startsWith("bind 64x32 buffer to texture"));
        buffer.Release();
    }

    @Test
    public void unknownTypeAndTexturelessGameCaptureFail() throws Exception {
        // Type 4 is refused by `Init` itself with −1.
        assertEquals(-1, init(new VideoTicker(), new RecordConfig(), 4, 7));
        VideoTicker ticker = new VideoTicker();
        // Type 1 without a texture passes `Init`. `Start` then fails with error code −304, and no
        // frame is drawn.
        assertEquals(0, init(ticker, new RecordConfig(), 1, -1));
        ticker.Start();
        waitFor(() -> count("VideoTicker", "Video Capture Start Fail") == 1);
        ticker.Stop();
        assertTrue(ShadowLog.getLogsForTag("VideoTicker").stream().anyMatch(l -> l.msg.contains("error code -304")));
        assertEquals(0, count("NEglCore", "frame at "));
    }
}
