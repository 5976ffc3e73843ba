/*
 * Interleaves encoded audio and video samples into one output through the muxer. The video path
 * adds both tracks and starts the muxer once an audio format is known, while the audio path waits
 * for that start before writing. Both streams call finishWriting, and only the second call
 * finishes the output.
 */
package api.natsuite.natcorder.utility;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Write interleaved A/V samples
 */
final public class AVMediaWriter extends MediaWriter {
    
    /**
     * Predicate used for thread sync.
     */
    interface Predicate {
        public boolean get ();
    }
    
    private volatile int videoTrack = -1;
    private volatile int audioTrack = -1;
    private volatile MediaFormat audioFormat;
    private volatile boolean muxerStarted = false;
    /**
     * Counts the streams still open, one audio and one video, so the base finish runs on the
     * second call.
     */
    private int tracks = 2;

    /**
     * Polls every 10 ms until the condition holds; an interrupt ends the wait even if the
     * condition is still false.
     */
    private static void waitUntil(Predicate condition) {
        try {
            while (!condition.get())
                Thread.sleep(10);
        } catch (InterruptedException ex) {}
    }

    public AVMediaWriter (final String path, final MediaRecorder.Callback callback) throws IOException {
        super(path, callback);
    }

    @Override
    public void appendAudioFrame(
            final MediaFormat format,
            final ByteBuffer byteBuffer,
            final MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) return;

        // Set before the codec-config check, so the video thread can add the audio track even when
        // the first audio buffer is configuration data.
        audioFormat = format;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) return;

        waitUntil(() -> this.muxerStarted);
        try {
            muxer.writeSampleData(this.audioTrack, byteBuffer, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatCorder Error: Media writer raised exception for audio frame", ex);
        }
    }

    @Override
    public void appendVideoFrame(
            final MediaFormat format,
            final ByteBuffer byteBuffer,
            final MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) return;

        try {
            if (!this.muxerStarted) {
                // Adding the audio track needs its format, so video blocks until an audio buffer
                // has set it.
                waitUntil(() -> this.audioFormat != null);
                this.videoTrack = muxer.addTrack(format);
                this.audioTrack = muxer.addTrack(this.audioFormat);
                muxer.start();
                this.muxerStarted = true;
            }
            // Config buffers can still start the muxer above but are not written as samples.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) return;
            muxer.writeSampleData(this.videoTrack, byteBuffer, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatCorder Error: Media writer raised exception for video frame", ex);
        }
    }

    @Override
    public void finishWriting() {
        synchronized (this) {
            if (--tracks == 0) {
                super.finishWriting();
            }
        }
    }
}
