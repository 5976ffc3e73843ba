/*
 * A task that reports STATUS_NO_DATA to the listener's callback and does nothing when no callback
 * was given. Its work runs through SafetyTask's doTask.
 */
package com.vivo.unionsdk.shortcut;

import com.vivo.unionsdk.utils.SafetyTask;

class ShortcutNoDataTask extends SafetyTask {
    final ShortcutDataListener listener;

    ShortcutNoDataTask(ShortcutDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void doTask() {
        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(ShortcutManager.STATUS_NO_DATA);
        }
    }
}
