/*
 * A Robolectric test that feeds one AVMediaWriter video from one thread and audio from another. It
 * checks that the completion handler fires once with the file path, only after finishWriting has
 * been called for both tracks, and that the samples reached the file.
 */
package api.natsuite.natcorder.utility;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AVMediaWriterTest {
    private static MediaCodec.BufferInfo info(long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Every fake buffer covers offset 0 and size 16, with the given timestamp in microseconds
        // and the given flags.
        info.set(0, 16, ptsUs, flags);
        return info;
    }

    @Test
    public void audioAndVideoFromTwoThreadsEndInOneFile() throws Exception {
        File file = File.createTempFile("natcorder", ".mp4");
        List<String> finished = new ArrayList<>();
        AVMediaWriter writer = new AVMediaWriter(file.getPath(), finished::add);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);

        Thread videoThread = new Thread(() -> {
            // The five video frames are stamped 0, 40000, 80000, 120000 and 160000 µs, and only
            // the first is flagged as a key frame.
            for (int i = 0; i < 5; i++) writer.appendVideoFrame(video, ByteBuffer.allocate(16), info(i * 40_000L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0));
            writer.finishWriting();
        });
        videoThread.start();                            // video waits for the first audio buffer
        // Gives the video thread a head start, so that it is already writing when audio begins.
        Thread.sleep(50);
        Thread audioThread = new Thread(() -> {
            // A codec-config buffer comes first, then five samples at 0, 23000, 46000, 69000 and
            // 92000 µs.
            writer.appendAudioFrame(audio, ByteBuffer.allocate(16), info(0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
            for (int i = 0; i < 5; i++) writer.appendAudioFrame(audio, ByteBuffer.allocate(16), info(i * 23_000L, 0));
        });
        audioThread.start();
        audioThread.join(5000);
        videoThread.join(5000);
        assertTrue(finished.isEmpty());                 // one track has finished so far
        writer.finishWriting();
        // This second finishWriting is the one expected to call the handler, exactly once and with
        // the output path.
        assertEquals(List.of(file.getPath()), finished);
        // 10 × 16 = 160 bytes covers the five video and five audio payloads.
        assertTrue(file.length() >= 10 * 16);
    }
}
