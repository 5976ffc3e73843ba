/*
 * Stand-in for the transcoding library's options (a library that would outgrow its one caller).
 * transcode() runs Debian's ffmpeg on its own thread: the source into the sink at the video
 * strategy's size and the audio strategy's sample rate and channels (0 keeps the source's), with
 * progress from ffmpeg's progress output, then completed (0) or failed with the error.
 */
package com.netease.cc.videoedit.transcoder;

import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;
import com.netease.cc.videoedit.transcoder.strategy.DefaultAudioStrategy;
import com.netease.cc.videoedit.transcoder.strategy.DefaultVideoStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TranscoderOptions {
    public static class Builder {
        private final DefaultDataSink sink;
        private String source;
        private TranscoderListener listener;
        private DefaultAudioStrategy audio;
        private DefaultVideoStrategy video;

        Builder(DefaultDataSink sink) {
            this.sink = sink;
        }

        public Builder addDataSource(String path) { source = path; return this; }
        public Builder setListener(TranscoderListener l) { listener = l; return this; }
        public Builder setAudioTrackStrategy(DefaultAudioStrategy s) { audio = s; return this; }
        public Builder setVideoTrackStrategy(DefaultVideoStrategy s) { video = s; return this; }

        public void transcode() {
            new Thread(this::run, "Transcoder").start();
        }

        private void run() {
            try {
                double durationUs = probeDurationUs(source);
                List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error", "-nostats",
                        "-progress", "pipe:1", "-i", source));
                if (video != null) cmd.addAll(List.of("-vf", "scale=" + video.width + ":" + video.height));
                if (audio != null && audio.sampleRate > 0) cmd.addAll(List.of("-ar", String.valueOf(audio.sampleRate)));
                if (audio != null && audio.channels > 0) cmd.addAll(List.of("-ac", String.valueOf(audio.channels)));
                cmd.add(sink.path);
                double last = 0;
                Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        if (line.startsWith("out_time_us=") && durationUs > 0) {
                            try {
                                last = Math.max(0, Math.min(1, Double.parseDouble(line.substring(12)) / durationUs));
                                listener.onTranscodeProgress(last);
                            } catch (NumberFormatException ignored) {
                                // "N/A" before the first frame
                            }
                        }
                    }
                }
                if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) {
                    throw new IOException("ffmpeg failed for " + source);
                }
                if (last < 1.0) listener.onTranscodeProgress(1.0);
                listener.onTranscodeCompleted(0);
            } catch (Exception e) {
                new File(sink.path).delete();
                listener.onTranscodeFailed(e);
            }
        }

        private static double probeDurationUs(String path) throws Exception {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).start();
            String text = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            try {
                return Double.parseDouble(text) * 1e6;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
