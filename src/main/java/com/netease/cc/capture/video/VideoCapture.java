/*
 * Frame source contract: start, attach with a handler, drawFrame per tick, then stop.
 */
package com.netease.cc.capture.video;

import android.os.Handler;

public interface VideoCapture {

    int attach(Handler handler, int leftOffset, int topOffset, int streamWidth, int streamHeight);
    int start();
    int stop();
    int drawFrame();

}
