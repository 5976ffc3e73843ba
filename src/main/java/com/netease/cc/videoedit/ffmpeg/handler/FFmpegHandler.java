package com.netease.cc.videoedit.ffmpeg.handler;

import android.os.Handler;

/**
 * Delivers ffmpeg command results on the given handler's thread.
 */
public class FFmpegHandler {
    private final Handler handler;

    public FFmpegHandler(Handler handler) {
        this.handler = handler;
    }
}
