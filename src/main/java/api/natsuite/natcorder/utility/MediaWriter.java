/*
 * Base for writers that mux encoded audio and video samples into an MPEG-4 file through a
 * MediaMuxer opened when the writer is built. Subclasses decide how each encoded frame reaches the
 * muxer, and finishWriting closes the file after the last append.
 */
package api.natsuite.natcorder.utility;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes encoded samples into an MP4 file.
 */
public abstract class MediaWriter {
    /**
     * Left protected so subclasses can add their tracks and write samples into it directly.
     */
    protected final MediaMuxer muxer;
    private final String path;
    private final MediaRecorder.Callback callback;

    public MediaWriter(final String path, final MediaRecorder.Callback callback) throws IOException {
        this.path = path;
        this.callback = callback;
        // Creating the muxer opens the output file, so an IOException here fails the constructor.
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public abstract void appendAudioFrame(MediaFormat format, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    public abstract void appendVideoFrame(MediaFormat format, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    /**
     * Stops and releases the muxer, then hands the file's path to the callback.
     */
    public void finishWriting() {
        // release sits in finally so the muxer is freed even if stop throws; in that case the
        // exception propagates and the callback is not told.
        try {
            muxer.stop();
        } finally {
            muxer.release();
        }
        if (callback != null) callback.onRecording(path);
    }
}
