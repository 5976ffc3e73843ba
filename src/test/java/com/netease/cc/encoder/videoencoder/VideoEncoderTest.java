/*
 * Drives VideoEncoder against Robolectric's ShadowMediaCodec, whose AVC encoder copies each input
 * buffer to the output, so the test pushes bytes straight into the codec taken from the private
 * field encoder and reads what reaches the recorder from log tag RecordLibNative. setUp clears the
 * static resolutionCache by reflection so each test's CheckSupportedRes calls start uncached, and
 * tearDown drops the shadow codecs. The first test traces render times and produced timestamps
 * through to the logged pts and dts; the others check even sizes, caching and clamping to what the
 * encoder accepts.
 */
package com.netease.cc.encoder.videoencoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.netease.cc.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {
    @Before
    public void setUp() throws Exception {
        // The shadow encoder gets 1024-byte input and output buffers and a process step that
        // copies input to output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // resolutionCache is static, so results from an earlier test would otherwise answer later
        // CheckSupportedRes calls.
        Field cache = VideoEncoder.class.getDeclaredField("resolutionCache");
        cache.setAccessible(true);
        ((HashMap<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    private static List<String> recorded() {
        return ShadowLog.getLogsForTag("RecordLibNative").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** What the encoder's input surface would produce: one encoded buffer per call. */
    private static void produce(MediaCodec codec, long ptsUs, int flags) {
        codec.getInputBuffer(0).put(new byte[8]);
        codec.queueInputBuffer(0, 0, 8, ptsUs, flags);
        // Idling the main looper lets the shadow codec's pending callbacks run, so the output
        // reaches the encoder before produce returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outputsReachTheRecorderSpsPpsFirstWithRepairedTimes() throws Exception {
        VideoEncoder encoder = new VideoEncoder(new RecordConfig());
        assertEquals(0, encoder.startEncoder(320, 240, 30, 1_000_000, 1, 0));
        // Runs whatever startEncoder posted to the main looper before the codec is used.
        shadowOf(Looper.getMainLooper()).idle();
        Field field = VideoEncoder.class.getDeclaredField("encoder");
        field.setAccessible(true);
        MediaCodec codec = (MediaCodec) field.get(encoder);
        for (int i = 0; i < 3; i++) {
            // Advancing the shadow clock by 40 ms before each renderFrame stamps the frames at 40,
            // 80 and 120 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            encoder.renderFrame();                          // frames at 40, 80 and 120 ms
        }
        encoder.requestKeyFrame();
        encoder.renderFrame();                              // a fourth at 120 ms, with a key frame request
        // The codec-config buffer is expected to be logged first as "spspps 8", ahead of any
        // frame.
        produce(codec, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        produce(codec, 40_000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        produce(codec, 70_000, 0);                       // earlier than its render time
        produce(codec, 120_000, 0);
        produce(codec, 200_000, 0);
        // Worked trace: pts stays as produced, in ms (40_000 us gives 40); dts is the render time
        // of the matching frame (40, then 120 and 120), except the 70 ms output, which comes
        // before its 80 ms render time and gets 41, one past the previous dts.
        assertEquals(List.of("spspps 8", "frame 8 pts=40 dts=40 key=1", "frame 8 pts=70 dts=41 key=0",
                "frame 8 pts=120 dts=120 key=0", "frame 8 pts=200 dts=120 key=0"), recorded());
        assertEquals(0, encoder.stopEncoder());
        // After stopEncoder, requestKeyFrame and renderFrame must still return without throwing.
        encoder.requestKeyFrame();                          // with no encoder running
        encoder.renderFrame();
    }

    @Test
    public void supportedResolutionsAreEvenAndCached() {
        // Odd sizes come back even: 1281x721 becomes 1280x720.
        assertArrayEquals(new int[]{1280, 720}, VideoEncoder.CheckSupportedRes(1281, 721));
        ShadowMediaCodec.clearCodecs();
        // With every codec removed the same answer still comes back, so it must come from
        // resolutionCache.
        assertArrayEquals(new int[]{1280, 720}, VideoEncoder.CheckSupportedRes(1281, 721));
    }

    /**
     * Registers an AVC surface encoder in the shadow codec list whose capability format carries
     * the given width and height.
     */
    private static void addAvcEncoder(int maxWidth, int maxHeight) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_WIDTH, maxWidth);
        format.setInteger(MediaFormat.KEY_HEIGHT, maxHeight);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[]{
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
    }

    @Test
    public void sizesBeyondTheEncoderAreClampedKeepingTheRatio() {
        // The replacement shadow encoder throws from onConfigured when either side exceeds 1920,
        // standing in for a device encoder that refuses large sizes.
        ShadowMediaCodec.clearCodecs();                         // the device's encoder refuses large sizes
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        if (format.getInteger(MediaFormat.KEY_WIDTH) > 1920 || format.getInteger(MediaFormat.KEY_HEIGHT) > 1920) {
                            throw new IllegalArgumentException("unsupported size");
                        }
                    }
                }));
        addAvcEncoder(1920, 1080);
        assertArrayEquals(new int[]{1920, 1080}, VideoEncoder.CheckSupportedRes(3840, 2160));
        // Worked examples: 3840x2160 halves to 1920x1080; portrait 2160x3840 keeps height 1080 and
        // width 2160*1080/3840 = 607.5, made even as 608; 6000x2000 gives 1920 and 2000*1920/6000
        // = 640.
        assertArrayEquals(new int[]{608, 1080}, VideoEncoder.CheckSupportedRes(2160, 3840));
        assertArrayEquals(new int[]{1920, 640}, VideoEncoder.CheckSupportedRes(6000, 2000));
        // A size already within the limits comes back unchanged.
        assertArrayEquals(new int[]{1920, 1080}, VideoEncoder.CheckSupportedRes(1920, 1080));
    }
}
