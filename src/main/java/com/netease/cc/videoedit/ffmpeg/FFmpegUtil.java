package com.netease.cc.videoedit.ffmpeg;

/**
 * Command lines for the ffmpeg library.
 */
public class FFmpegUtil {
    /**
     * Probes a media file: its streams and container as JSON.
     */
    public static String[] probeFormat(String path) {
        return new String[]{"ffprobe", "-v", "error", "-i", path, "-show_streams", "-show_format",
                "-print_format", "json"};
    }
}
