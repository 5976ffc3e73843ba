/*
 * Runs a callback repeatedly on its own HandlerThread. start2 sets the count, gap and run length
 * and posts the first message, RepeatHandler then alternates between invoking the callback and
 * waiting, and quit2 stops the thread. Amplitude, frequency and interval are kept under the
 * object's lock, so the callback can read values that updateLoopParams changes mid-loop.
 */
package com.ralverix.haptic.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class RepeatExecutor {

    final static String TAG = "RepeatExecutor";

    static final int MSG_ID_DO_ONCE = 101;
    static final int MSG_ID_ONCE_DONE = 102;

    Handler handler;
    RepeatCallback callback;
    private HandlerThread workerThread;

    /**
     * These defaults apply until updateLoopParams supplies values in range.
     */
    private int amplitude = 255;
    private int frequency = 0;

    /**
     * Runs left; RepeatHandler decrements this after each run.
     */
    int remainingRepeats;
    int interval;
    int singleDuration;

    public int getAmplitude() {
        synchronized(this) {
            return this.amplitude;
        }
    }

    public void setInterval(int interval) {
        synchronized(this) {
            if (DebugConfig.DEBUG) Log.d(TAG, "updateInterval:" + interval);
            this.interval = interval;
        }
    }

    public void updateLoopParams(int interval, int amplitude, int freq) {
        synchronized(this) {
            if (DebugConfig.DEBUG)
                Log.d(TAG, "updateLoopParams, interval, amplitude, freq:" + interval + "," + amplitude + "," + freq);
            // A negative interval or an amplitude outside 0..255 is ignored and the old value is
            // kept; frequency is taken as given.
            if(interval>=0){
                this.interval = interval;
            }
            if(amplitude>=0 && amplitude<=255){
                this.amplitude = amplitude;
            }
            this.frequency = freq;
        }
    }

    public void start2(final int repeatCount, int interval,int duration, RepeatCallback callback) {
        synchronized(this) {
            if (DebugConfig.DEBUG)
                Log.d(TAG, "start, loop:" + repeatCount + ", interval:" + interval + ", duration:" + duration);

            // Bad input returns silently without starting anything.
            if(repeatCount<-1 ||  duration<0 || callback==null) return;

            try {
                // -1 means loop without end, using Integer.MAX_VALUE as the count. Otherwise
                // repeatCount counts extra runs, so 2 gives 3 runs.
                if (-1 == repeatCount) {
                    remainingRepeats = Integer.MAX_VALUE;
                } else if (repeatCount >= 0) {
                    remainingRepeats = repeatCount + 1;
                }
                if (DebugConfig.DEBUG) Log.d(TAG, "total repeat count:" + remainingRepeats);

                this.interval = interval;
                this.singleDuration = duration;
                this.callback = callback;

                workerThread = new HandlerThread("RepeatExecutor");
                workerThread.start();
                handler = new RepeatHandler(this,workerThread.getLooper());

                // The first run starts at once, and later runs start singleDuration + interval
                // apart.
                handler.sendEmptyMessage(MSG_ID_DO_ONCE);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    public int getFrequency() {
        synchronized(this) {
            return frequency;
        }
    }

    public void quit2() {
        synchronized(this) {
            if (DebugConfig.DEBUG) Log.d(TAG, "quit()");
            try {
                if (workerThread != null) {
                    // Quitting the looper drops pending messages, so no further callback runs.
                    workerThread.quit();
                    workerThread = null;
                }
                handler = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
