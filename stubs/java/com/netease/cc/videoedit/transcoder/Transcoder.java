/* Stand-in for the transcoding library's entry (a library that would outgrow its one caller). */
package com.netease.cc.videoedit.transcoder;

import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;

public class Transcoder {
    public static TranscoderOptions.Builder into(DefaultDataSink sink) {
        return new TranscoderOptions.Builder(sink);
    }
}
