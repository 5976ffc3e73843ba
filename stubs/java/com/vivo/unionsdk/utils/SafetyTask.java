/* Stand-in for the vivo union SDK's task base (outside code, not had here): a Runnable whose
 * failure is logged instead of crashing the thread it runs on. */
package com.vivo.unionsdk.utils;

public abstract class SafetyTask implements Runnable {
    public abstract void doTask();

    @Override
    public final void run() {
        try {
            doTask();
        } catch (Throwable t) {
            LOG.e("SafetyTask", "task failed: " + t);
        }
    }
}
