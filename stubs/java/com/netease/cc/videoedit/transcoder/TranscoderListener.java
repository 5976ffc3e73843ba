/* Stand-in for the transcoding library's listener (a library that would outgrow its one caller). */
package com.netease.cc.videoedit.transcoder;

public interface TranscoderListener {
    void onTranscodeProgress(double progress);
    void onTranscodeCompleted(int result);
    void onTranscodeCanceled();
    void onTranscodeFailed(Throwable exception);
}
