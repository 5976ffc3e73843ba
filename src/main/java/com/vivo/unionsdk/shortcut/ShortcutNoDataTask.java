package com.vivo.unionsdk.shortcut;

import com.vivo.unionsdk.utils.SafetyTask;

class ShortNoDataTask extends SafetyTask {
    final ShortcutDataListener listener;

    ShortNoDataTask(ShortcutDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void doTask() {
        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(ShortcutManager.STATUS_NO_DATA);
        }
    }
}
