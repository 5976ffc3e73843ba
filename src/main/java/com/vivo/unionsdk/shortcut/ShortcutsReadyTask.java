package com.vivo.unionsdk.shortcut;

import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class ShortcutsReadyTask extends SafetyTask {
    final ShortcutDataListener listener;
    final List list;

    ShortcutsReadyTask(ShortcutDataListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void doTask() {
        this.listener.manager.loadIconSitcks(this.listener.context, this.list, this.listener.callback);
    }
}
