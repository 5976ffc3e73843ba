package com.ralverix.haptic.base;

/**
 * Called by RepeatExecutor on its worker thread for each play of a loop.
 */
public interface RepeatCallback {
    void onRepeat();
}
