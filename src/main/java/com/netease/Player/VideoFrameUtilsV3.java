/*
 * Same view handling as VideoFrameUtils, but the view asks for a GLES 3 context and draws with
 * VideoRenderV3.
 */
package com.netease.Player;

import com.netease.l10.cc.CCWrapperBackGround;

/**
 * The GLES 3 form of VideoFrameUtils.
 */
public class VideoFrameUtilsV3 extends VideoFrameUtils {
    @Override
    protected int glVersion() {
        return 3;
    }

    @Override
    protected VideoRender createRender(boolean glVersionOn, CCWrapperBackGround wrapper, VideoRender.OnVideoUpdate onVideoUpdate) {
        return new VideoRenderV3(glVersionOn, wrapper, onVideoUpdate);
    }
}
