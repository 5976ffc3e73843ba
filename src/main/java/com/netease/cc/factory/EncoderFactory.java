/*
 * The single place where the VideoEncoder for a capture is built from the game's RecordConfig.
 */
package com.netease.cc.factory;

import com.netease.cc.RecordConfig;
import com.netease.cc.encoder.videoencoder.VideoEncoder;

public class EncoderFactory {
    public static VideoEncoder createVideoEncoder(RecordConfig config) {
        return new VideoEncoder(config);
    }
}
