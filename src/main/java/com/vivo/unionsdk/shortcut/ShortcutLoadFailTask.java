/*
 * Runs on the UI thread after a failed shortcut load: it logs the error, asks the manager to
 * insert its load message for the listener's context, and reports STATUS_LOAD_FAILED to the
 * callback when one was given.
 */
package com.vivo.unionsdk.shortcut;

import com.vivo.unionsdk.loader.ShortcutLoadError;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class ShortcutLoadFailTask extends SafetyTask {
    final ShortcutDataListener listener;
    final ShortcutLoadError error;

    ShortcutLoadFailTask(ShortcutDataListener listener, ShortcutLoadError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas error :" + this.error.toString());
        this.listener.manager.insertShortcutLoadMsg(this.listener.context);
        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(ShortcutManager.STATUS_LOAD_FAILED);
        }
    }
}
