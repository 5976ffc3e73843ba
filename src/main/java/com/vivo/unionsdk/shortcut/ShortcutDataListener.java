/*
 * Receives the outcome of a shortcut data load and hands it to a UI-thread task. A failure goes to
 * ShortcutLoadFailTask and an empty result to ShortcutNoDataTask. A usable list is first cached,
 * sorted, trimmed and given per-item requests, then passed to ShortcutsReadyTask. Those tasks read
 * the constructor's manager, context, callback and maxCount through the package-visible fields.
 */
package com.vivo.unionsdk.shortcut;

import android.content.Context;

import com.vivo.unionsdk.ShortcutPrefs;
import com.vivo.unionsdk.loader.ShortcutLoadError;
import com.vivo.unionsdk.loader.ShortcutLoadListener;
import com.vivo.unionsdk.loader.ShortcutLoadResult;
import com.vivo.unionsdk.loader.ShortcutRequestBuilder;
import com.vivo.unionsdk.model.ShortcutCache;
import com.vivo.unionsdk.model.ShortcutItem;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

class ShortcutDataListener implements ShortcutLoadListener {
    final ShortcutManager manager;
    final Context context;
    final DynamicShortcutsCallback callback;
    final int maxCount;

    ShortcutDataListener(ShortcutManager manager, Context context, DynamicShortcutsCallback callback, int maxCount) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
        this.maxCount = maxCount;
    }

    @Override
    public void onDataLoadFailed(ShortcutLoadError shortcutLoadError) {
        ThreadUtils.runOnUiThread(new ShortcutLoadFailTask(this, shortcutLoadError));
    }

    @Override
    public void onDataLoadSucceeded(ShortcutLoadResult shortcutLoadResult) {
        // Success stamps the last update time before the list is examined, so an empty result
        // still counts as an update.
        ShortcutPrefs.getInstance(this.manager.context).setLastUpdateTime(System.currentTimeMillis());
        this.manager.dismissShortcutLoadMsg(this.context);
        @SuppressWarnings("unchecked")
        List<ShortcutItem> list = (List<ShortcutItem>) shortcutLoadResult.getData();
        if (list == null || list.isEmpty()) {
            ThreadUtils.runOnUiThread(new ShortcutNoDataTask(this));
            return;
        }
        // The cache receives the list in load order, because sorting by ShortcutItem's natural
        // order happens only after saving.
        ShortcutCache.save(this.context, list);
        Collections.sort(list);
        if (list.isEmpty()) {
            ThreadUtils.runOnUiThread(new ShortcutEmptyTask(this));
            return;
        }
        // With maxCount 5 and 8 sorted items, the first 5 are kept; subList is a view backed by
        // the sorted list.
        if (list.size() >= this.maxCount) {
            list = list.subList(0, this.maxCount);
        }
        for (ShortcutItem shortcutItem : list) {
            shortcutItem.setRequest(new ShortcutRequestBuilder().build(shortcutItem.getId()));
        }
        if (!list.isEmpty()) {
            ThreadUtils.runOnUiThread(new ShortcutsReadyTask(this, list));
        }
    }
}
