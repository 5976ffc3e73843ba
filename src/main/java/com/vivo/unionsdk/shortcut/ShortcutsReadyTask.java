/*
 * Runs on the UI thread with the trimmed, sorted shortcut list and passes it, with the listener's
 * context and callback, to the manager's loadIconSticks.
 */
package com.vivo.unionsdk.shortcut;

import com.vivo.unionsdk.model.ShortcutItem;
import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class ShortcutsReadyTask extends SafetyTask {
    final ShortcutDataListener listener;
    final List<ShortcutItem> list;

    ShortcutsReadyTask(ShortcutDataListener listener, List<ShortcutItem> list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void doTask() {
        this.listener.manager.loadIconSticks(this.listener.context, this.list, this.listener.callback);
    }
}
