/*
 * Drives capture and encoding on a dedicated HandlerThread at a fixed frame interval. Init stores
 * the stream parameters, builds the capture source by type and the video encoder, and turns
 * failures into an error code. Start replaces any running thread and posts a start message. On the
 * worker thread the capture is started, then the encoder, then the capture is attached and a
 * self-rescheduling tick begins. Each tick clears the viewport, has the capture draw, and lets the
 * encoder take the frame. Stop and ForceIDR also post messages, so once started the capture and
 * encoder are driven from that one thread.
 */
package com.netease.cc.capture.video;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.RecordConfig;
import com.netease.cc.factory.EncoderFactory;
import com.netease.cc.encoder.videoencoder.VideoEncoder;
import com.netease.cc.error.ErrorCodeException;
import com.netease.cc.utils.Logger;

public class VideoTicker {

    /**
     * Returns 0 on success, the code of an ErrorCodeException, or -1 for any other failure,
     * including an unknown captureType. The fields must be set first, because createCapture reads
     * width, height, textureId and the flips.
     */
    public int Init(RecordConfig config, int captureType, int screenRegionX, int screenRegionY,
                    int width, int height, int fps, int bitRate, int gopSize, long baseTimeNs,
                    int textureId, int flipHorizontal, int flipVertical, int rotation ) {
        int result = 0;
        try {
            this.config = config;
            this.cropX = screenRegionX;
            this.cropY = screenRegionY;
            this.width = width;
            this.height = height;
            this.frameRate = fps;
            this.bitRate = bitRate;
            this.gopSize = gopSize;
            this.startTime = baseTimeNs;
            this.textureId = textureId;
            this.flipH = flipHorizontal;
            this.flipV = flipVertical;
            this.rotation = rotation;

            captureSource = createCapture(config, captureType, screenRegionX, screenRegionY );
            encoder = EncoderFactory.createVideoEncoder(this.config);
        }catch (ErrorCodeException e) {
            Logger.logInfo("VideoTicker", "VideoTicker Init Error " + e.toString());
            result = e.getCode();
        }catch (Throwable e) {
            Logger.logInfo("VideoTicker", "VideoTicker Init Error " + e.toString());
            result = -1;
        }
        return result;
    }

    public int Start() {
        // Stopping first means a second Start never leaves an older worker thread ticking beside
        // the new one.
        Stop();
        Logger.logDebug(LOG_TAG, "[VideoTicker] Req Start" );
        workerThread = new HandlerThread("VideoTicker" );
        workerThread.start();
        // getLooper waits until the new thread's looper exists, so the handler is bound to the
        // worker thread.
        tickHandler = new TickerHandler(workerThread.getLooper());
        tickHandler.obtainMessage(TASK_START).sendToTarget();
        return 0;
    }

    public int Stop() {
        Logger.logDebug(LOG_TAG, "[VideoTicker] Req Stop" );
        if (tickHandler != null ) {
            // Teardown runs on the worker thread; the join waits up to 3 seconds for it to quit,
            // and the handle is dropped after that either way.
            tickHandler.obtainMessage(TASK_STOP).sendToTarget();
            try {
                workerThread.join(3000);
                Logger.logDebug(LOG_TAG, "[VideoTicker] Stop Success" );
            }catch (InterruptedException e) {
                Logger.logInfo(LOG_TAG, " Video Ticker Stop Exception " +  e.toString() );
            }
            // With tickHandler null, renderFrame stops rescheduling, since it checks the handler
            // before anything else.
            tickHandler = null;
        }
        return 0;
    }

    public int ForceIDR() {
        // Without a running thread the key-frame request is dropped.
        if (tickHandler != null ) {
            tickHandler.obtainMessage(TASK_FORCE_IDR).sendToTarget();
        }
        return 0;
    }

    /**************Internal Implementation************************/
    private VideoCapture createCapture(RecordConfig config, int captureType, int x, int y) throws Exception, ErrorCodeException {
        VideoCapture capture = null;
        // Type 1 is a game texture, type 2 the screen, and type 3 a Vulkan shared buffer; any
        // other value throws.
        switch (captureType){
            case 2:
                capture =  new ScreenCapture(config, width, height );
                break;
            case 1:
                capture =  new GameTextureCapture(config, textureId, flipH, flipV, rotation );
                break;
            case 3:
                capture =  new VulkanCapture(config, flipH, flipV, rotation);
                break;
            default:
                throw new Exception("Invalid Video Capture");
        }
        return capture;
    }

    private static final String LOG_TAG = "VideoTicker";

    private class TickerHandler extends  Handler {
        /**
         * Tick interval in milliseconds; it stays 30 until startCapture derives it from the frame
         * rate.
         */
        private int frameDelay = 30;

        TickerHandler(Looper looper) {
            super(looper);
        }

        private void renderFrame() {
            if( tickHandler != null ) {
                // The next tick is queued before drawing, so draw time eats into the interval
                // instead of adding to it, and removing first keeps at most one tick pending.
                tickHandler.removeMessages(TASK_TICK);
                tickHandler.sendEmptyMessageDelayed(TASK_TICK, frameDelay );

                // Clears the whole stream-sized viewport to transparent black, so areas the
                // capture does not cover stay empty.
                GLES20.glViewport(0, 0, width,  height);
                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                captureSource.drawFrame();
                encoder.renderFrame();
            }
        }

        private void startCapture() {
            Logger.logDebug(LOG_TAG, "[VideoTicker] Thread Start， Start Video Capture And Encode" );
            try {
                captureSource.start();

                // A negative result leaves the capture started but never attached, and no tick is
                // ever scheduled.
                if (encoder.startEncoder( width, height, frameRate, bitRate, gopSize, startTime ) < 0) {
                    Logger.logInfo(LOG_TAG, "[VideoTicker] Video Encoder Start Failed!!!");
                }
                else {
                    // Passing this handler makes ScreenCapture's frame callbacks arrive on the
                    // worker thread.
                    captureSource.attach(this, cropX, cropY, width, height );
                    // Integer division: 30 fps gives 33 ms and 60 gives 16; a frameRate of 0
                    // throws, and the catch below logs it.
                    frameDelay = 1000 / frameRate;
                    tickHandler.obtainMessage(TASK_TICK).sendToTarget();
                }
            }catch (Throwable e) {
                Logger.logInfo(LOG_TAG, "Video Capture Start Fail " + e.toString() );
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TASK_TICK:
                    renderFrame();
                    break;
                case TASK_START :
                    startCapture();
                    break;
                case TASK_STOP:
                    // Queued ticks are dropped before teardown, and quitSafely then ends the
                    // looper after any messages already due.
                    removeCallbacksAndMessages(null);
                    captureSource.stop();
                    encoder.stopEncoder();
                    workerThread.quitSafely();
                    Logger.logDebug(LOG_TAG, "[VideoTicker] Thread Quit, Stop Video Capture And Encode" );
                    break;
                case TASK_FORCE_IDR:
                    encoder.requestKeyFrame();
                    break;
            }
        }
    }

    private static final int TASK_TICK = 1;
    private static final int TASK_START = 0;
    private static final int TASK_STOP = 2;
    private static final int TASK_FORCE_IDR = 3;
    private HandlerThread workerThread = null;
    private TickerHandler tickHandler = null;
    private VideoCapture captureSource;
    private VideoEncoder encoder;

    private int cropX, cropY;
    private int width, height;
    private int frameRate,bitRate, gopSize;
    private long startTime;
    private int textureId;
    private int flipH,flipV,rotation;

    private RecordConfig config = null;

}
