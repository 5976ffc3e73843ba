/* Stand-in for the transcoding library's file sink (a library that would outgrow its one caller). */
package com.netease.cc.videoedit.transcoder.sink;

public class DefaultDataSink {
    public final String path;

    public DefaultDataSink(String path) {
        this.path = path;
    }
}
