package com.netease.cc.videoedit.ffmpeg;

/**
 * Runs commands in the native ffmpeg library ("ijkffmpeg", loaded by TrimVideo).
 */
public class FFmpegCmd {
    private static native String handleProbe(String[] command);

    /**
     * Runs a probe command on the calling thread; returns its JSON output, or null when the probe
     * fails.
     */
    public static String executeProbeSynchronize(String[] command) {
        return handleProbe(command);
    }
}
