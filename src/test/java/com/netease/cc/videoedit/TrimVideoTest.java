/*
 * Tests TrimVideo, RecordLib and ConfigHelper, the media parts against real files made once per
 * class by the ffmpeg command-line tool in a shared temporary directory and checked by return
 * codes, by probeMediaInfo and by durations read with ffprobe. The TrimVideo tests cover trimming,
 * merging with and without audio, audio mixing, dubbing a silent clip, probing into a JSON
 * template, transcoding to a reference file's size with listener callbacks, and picking a
 * non-black cover frame from frames registered on ShadowMediaMetadataRetriever. RecordLib tests
 * check that a settings command applies in full or not at all, and ConfigHelper that logging is
 * off here.
 */
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {
    /**
     * Set once by makeMedia and shared read-only by every test; outputs are written into the same
     * directory.
     */
    private static File dir;
    private static String av, videoOnly, tone;

    /**
     * Runs ffmpeg overwriting outputs (-y) and printing only errors, and asserts exit code 0 so a
     * failed media build stops the tests early.
     */
    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void makeMedia() throws Exception {
        dir = Files.createTempDirectory("videoedit").toFile();
        av = new File(dir, "av.mp4").getPath();
        videoOnly = new File(dir, "video.mp4").getPath();
        tone = new File(dir, "tone.m4a").getPath();
        // av: 2 s of 320x240 at 25 fps, High-profile H.264, with 44.1 kHz stereo AAC; -shortest
        // keeps both streams the same length.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=2", "-c:v", "libx264", "-profile:v", "high",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2", "-shortest", av);
        // videoOnly: 1 s of 160x120 Main-profile H.264 with no audio stream; it is also the
        // transcode reference.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=1", "-c:v", "libx264",
                "-profile:v", "main", "-pix_fmt", "yuv420p", videoOnly);
        // tone: 3 s of 22050 Hz AAC, longer than either video.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:sample_rate=22050:duration=3", "-c:a", "aac", tone);
    }

    private static double seconds(String path) {
        // Gives -1 when probeMediaInfo rejects the file, so an unreadable output fails the
        // duration check instead of being measured.
        return new TrimVideo().probeMediaInfo(path) == null ? -1 : durationOf(path);
    }

    private static double durationOf(String path) {
        try {
            // ffprobe prints only the container duration in seconds, with no key or section
            // wrapper; any failure to run or parse yields -1.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                    "default=nw=1:nk=1", path).start();
            return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void trimMergeMixAndAddAudio() throws Exception {
        TrimVideo tv = new TrimVideo();
        String cut = new File(dir, "cut.mp4").getPath();
        // Trimming 500 to 1500 ms of the 2 s clip should leave about 1 s.
        assertEquals(0, tv.trim(av, cut, 500, 1500));
        assertEquals(1.0, seconds(cut), 0.2);

        String merged = new File(dir, "merged.mp4").getPath();
        // Two 2 s copies give about 4 s; flag 0 keeps the audio.
        assertTrue(tv.mergeVideoList(new ArrayList<>(List.of(av, av)), merged, 0));
        assertEquals(4.0, seconds(merged), 0.2);
        String silent = new File(dir, "silent.mp4").getPath();
        assertTrue(tv.mergeVideoList(new ArrayList<>(List.of(av, av)), silent, TrimVideo.MERGE_FLAG_NO_AUDIO));
        // With MERGE_FLAG_NO_AUDIO the probed audio_sample_rate is 0.
        assertEquals(0, tv.probeMediaInfo(silent).getInt("audio_sample_rate"));
        // A list with a single file is refused.
        assertFalse(tv.mergeVideoList(new ArrayList<>(List.of(av)), merged, 0));

        String mixed = new File(dir, "mixed.mp4").getPath();
        // The mixed output is expected to last the full 2 s of the video even though end_time is
        // 1000.
        JSONObject mix = new JSONObject().put("video_path", av).put("audio_path", tone).put("save_path", mixed)
                .put("start_time", 0).put("end_time", 1000).put("video_volume", 1.0).put("audio_volume", 0.5)
                .put("loop", 1).put("is_volume_ratio", 1).put("video_volume_ratio", 2.0).put("audio_volume_ratio", 1.0);
        assertEquals(0, tv.mixAudio(mix));
        assertEquals(2.0, seconds(mixed), 0.2);
        mix.remove("loop");
        // Without "loop", and even with a null command, mixAudio still returns 0.
        assertEquals(0, tv.mixAudio(mix));
        assertEquals(0, tv.mixAudio(null));

        String dubbed = new File(dir, "dubbed.mp4").getPath();
        // videoOnly has no audio, so the dubbed file's 22050 Hz rate can only come from tone.
        assertEquals(0, tv.addaudio(videoOnly, tone, dubbed));
        assertEquals(22050, tv.probeMediaInfo(dubbed).getInt("audio_sample_rate"));
        // A missing input file makes trim return non-zero.
        assertNotEquals(0, tv.trim(new File(dir, "none.mp4").getPath(), cut, 0, 1000));
    }

    @Test
    public void probeFillsTheTemplateFromTheFile() throws Exception {
        TrimVideo tv = new TrimVideo();
        JSONObject info = tv.probeMediaInfo(av);
        assertEquals(av, info.getString("video_path"));
        assertEquals("h264", info.getString("video_codec_name"));
        // video_profile holds the H.264 profile_idc of High, 100, as a string, next to the
        // readable profile name.
        assertEquals("100", info.getString("video_profile"));
        assertEquals("high", info.getString("video_profile_name"));
        assertTrue(info.getInt("video_level") > 0);
        assertEquals(25.0, info.getDouble("video_r_frame_rate"), 0.01);
        assertEquals(320, info.getInt("video_width"));
        assertEquals(240, info.getInt("video_height"));
        assertEquals("aac", info.getString("audio_codec_name"));
        assertEquals(44100, info.getInt("audio_sample_rate"));
        assertEquals(2, info.getInt("audio_channels"));
        assertEquals("stereo", info.getString("audio_channel_layout"));

        JSONObject video = tv.probeMediaInfo(videoOnly);
        assertEquals("main", video.getString("video_profile_name"));
        // Without an audio stream the template keeps the string "null" for the codec name and 0
        // channels.
        assertEquals("null", video.getString("audio_codec_name"));
        assertEquals(0, video.getInt("audio_channels"));

        File junk = new File(dir, "junk.mp4");
        Files.write(junk.toPath(), "not a video".getBytes());
        // A file that is not media makes probeMediaInfo return null rather than a partly filled
        // template.
        assertNull(tv.probeMediaInfo(junk.getPath()));
    }

    @Test
    public void transcodeMatchesTheReferenceOneFileAfterAnother() throws Exception {
        TrimVideo tv = new TrimVideo();
        // Listener calls arrive on another thread, so the event list must be thread-safe.
        List<String> events = new CopyOnWriteArrayList<>();
        tv.setListener(new TrimVideo.TrimVideoListener() {
            // Only the final progress value is recorded, so the expected list has a fixed length.
            @Override public void onTranscodeProgress(double progress) { if (progress >= 1.0) events.add("progress"); }
            @Override public void onTranscodeCompleted(int result) { events.add("completed " + result); }
            @Override public void onTranscodeCanceled() { events.add("canceled"); }
            @Override public void onTranscodeFailed(Throwable e) { events.add("failed"); }
        });
        String out1 = new File(dir, "out/a.mp4").getPath(), out2 = new File(dir, "out/b.mp4").getPath();
        JSONObject job = new JSONObject().put("transcode_by_reference_video", new JSONObject()
                .put("in_files", new JSONArray().put(av).put(av)).put("out_files", new JSONArray().put(out1).put(out2))
                .put("ref_file", videoOnly));
        // The call returns 0 at once and works in the background; the loop waits up to 15 s for
        // the four events.
        assertEquals(0, tv.transcodeVideoByMediaCodec(job));
        for (int i = 0; i < 300 && events.size() < 4; i++) Thread.sleep(50);
        // Progress and completion for the first file come before any event for the second, so the
        // files are handled one after another.
        assertEquals(List.of("progress", "completed 0", "progress", "completed 0"), events);
        JSONObject result = tv.probeMediaInfo(out2);
        // The output takes videoOnly's 160x120 rather than the input's 320x240.
        assertEquals(160, result.getInt("video_width"));
        assertEquals(120, result.getInt("video_height"));

        // Error codes: -100 for a null job or an empty in_files list, -101 for one input with an
        // empty out_files, -102 when the input file does not exist.
        assertEquals(-100, tv.transcodeVideoByMediaCodec(null));
        assertEquals(-100, tv.transcodeVideoByMediaCodec(new JSONObject().put("transcode_by_reference_video",
                new JSONObject().put("in_files", new JSONArray()))));
        assertEquals(-101, tv.transcodeVideoByMediaCodec(new JSONObject().put("transcode_by_reference_video",
                new JSONObject().put("in_files", new JSONArray().put(av)).put("out_files", new JSONArray()))));
        assertEquals(-102, tv.transcodeVideoByMediaCodec(new JSONObject().put("transcode_by_reference_video",
                new JSONObject().put("in_files", new JSONArray().put(new File(dir, "none.mp4").getPath()))
                        .put("out_files", new JSONArray().put(out1)).put("ref_file", av))));
    }

    private static Bitmap filled(int color) {
        // A 40x20 ARGB bitmap filled with one colour, used as a shadow video frame.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void coverSkipsBlackFramesAndSavesScaled() throws Exception {
        TrimVideo tv = new TrimVideo();
        String video = new File(dir, "cover-src.mp4").getAbsolutePath();
        // The shadow retriever reports 10 s; black sits at 0 and red at 2 s, so getCover must pass
        // over the black frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addFrame(source, 0, filled(Color.BLACK));
        ShadowMediaMetadataRetriever.addFrame(source, 2_000_000, filled(Color.RED));
        String cover = new File(dir, "cover.png").getPath();
        // Scale 0.5 saves the cover at half size.
        assertTrue(tv.getCover(new JSONObject().put("video_path", video).put("image_path", cover).put("mode", 0)
                .put("scale", 0.5)));
        assertTrue(new File(cover).length() > 0);

        // A clip that stays black uses up every retry; the next cover still retries.
        String dark = new File(dir, "cover-dark.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(dark, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(dark), 0, filled(Color.BLACK));
        // Every frame of this clip is black, yet getCover still reports success.
        assertTrue(tv.getCover(new JSONObject().put("video_path", dark).put("image_path", cover).put("mode", 0)
                .put("scale", 1)));
        assertTrue(tv.getCover(new JSONObject().put("video_path", video).put("image_path", cover).put("mode", 0)
                .put("scale", 1)));
        // Red at (0,0) shows the black first frame was skipped again after the all-black clip.
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(cover).getPixel(0, 0));

        String noDuration = new File(dir, "cover-no-duration.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(noDuration), 0, filled(Color.RED));
        // Without duration metadata getCover fails even though a frame exists.
        assertFalse(tv.getCover(new JSONObject().put("video_path", noDuration).put("image_path", cover).put("mode", 0)
                .put("scale", 1)));

        assertTrue(tv.blackBmpCheck(filled(Color.BLACK)));
        Bitmap notBlack = filled(Color.BLACK);
        // A single white pixel in a 40x20 black bitmap is enough to fail blackBmpCheck.
        notBlack.setPixel(20, 10, Color.WHITE);
        assertFalse(tv.blackBmpCheck(notBlack));
        // An empty path cannot be saved, so the result is false.
        assertFalse(tv.saveBmpToFile(filled(Color.RED), "", Bitmap.CompressFormat.PNG, 1f));
        // Without image_path the cover is refused.
        assertFalse(tv.getCover(new JSONObject().put("video_path", video)));
    }

    @Test
    public void recordSettingsApplyAllOrNothing() throws Exception {
        JSONObject cmd = new JSONObject().put("cacheMs", 3000).put("dir", "/rec").put("globalCount", 20)
                .put("highlightCount", 5).put("deathReplayCount", 3).put("token", "tok").put("playerId", "player-9")
                .put("enableCloudStorage", true);
        // A complete, well-typed command is accepted and each value can be read back with
        // GetConfig.
        assertTrue(RecordLib.RecordExecuteCommand(cmd));
        assertEquals(3000, RecordLib.GetConfig("cacheMs"));
        assertEquals(20, RecordLib.GetConfig("globalCount"));
        assertEquals(5, RecordLib.GetConfig("highlightCount"));
        assertEquals(3, RecordLib.GetConfig("deathReplayCount"));
        // The boolean enableCloudStorage reads back as 1.
        assertEquals(1, RecordLib.GetConfig("enableCloudStorage"));
        // signedAppId, absent from the command, reads back as 1001.
        assertEquals(1001, RecordLib.GetConfig("signedAppId"));
        // String settings read back as their lengths, not their text.
        assertEquals("/rec".length(), RecordLib.GetConfig("dir"));
        assertEquals("player-9".length(), RecordLib.GetConfig("playerId"));
        assertEquals("tok".length(), RecordLib.GetConfig("token"));

        // A non-numeric globalCount rejects the whole command, including its cacheMs of 1.
        assertFalse(RecordLib.RecordExecuteCommand(new JSONObject(cmd.toString()).put("cacheMs", 1).put("globalCount", "many")));
        JSONObject missing = new JSONObject(cmd.toString()).put("cacheMs", 1);
        missing.remove("token");
        assertFalse(RecordLib.RecordExecuteCommand(missing));
        // cacheMs is still 3000 after both refusals, so a refused command changes nothing.
        assertEquals(3000, RecordLib.GetConfig("cacheMs"));
    }

    @Test
    public void logSettingIsOffWithoutItsFile() {
        // Logging is expected to be off in the test environment.
        assertFalse(ConfigHelper.getLogEnable());
    }
}
