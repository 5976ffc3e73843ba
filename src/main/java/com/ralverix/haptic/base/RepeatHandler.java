/*
 * Drives RepeatExecutor's loop on the worker thread by alternating two messages, reading the
 * executor's fields directly.
 */
package com.ralverix.haptic.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class RepeatHandler extends Handler {

    final RepeatExecutor executor;

    RepeatHandler(RepeatExecutor executor,Looper looper) {
        super(looper);
        this.executor = executor;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Runs the callback, then waits singleDuration before marking this run done.
                case RepeatExecutor.MSG_ID_DO_ONCE: {
                    executor.callback.onRepeat();

                    if (DebugConfig.DEBUG) Log.d(RepeatExecutor.TAG, "do once...");
                    executor.handler.sendEmptyMessageDelayed(RepeatExecutor.MSG_ID_ONCE_DONE, executor.singleDuration);
                    break;
                }
                case RepeatExecutor.MSG_ID_ONCE_DONE: {
                    // Counting down here means remainingRepeats 3 yields three callbacks: the
                    // third done message drops it to 0 and posts nothing.
                    executor.remainingRepeats--;
                    if (executor.remainingRepeats > 0) {
                        if (DebugConfig.DEBUG) Log.d(RepeatExecutor.TAG, "MSG_ID_ONCE_DONE, remain repeat:" + executor.remainingRepeats+",interval:"+executor.interval+",singleDuration:"+executor.singleDuration);
                        // interval is read afresh each cycle, so setInterval takes effect on the
                        // next gap.
                        executor.handler.sendEmptyMessageDelayed(RepeatExecutor.MSG_ID_DO_ONCE, executor.interval);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            // Any exception, including one from the callback, is printed and ends the cycle, since
            // no next message gets posted.
            e.printStackTrace();
        }
    }
}
