/*
 * Publishes game shortcut data as the app's dynamic shortcuts and reports the outcome to a
 * DynamicShortcutsCallback as one of the STATUS codes. getDynamicShortcutsData starts a
 * ShortcutDataLoader with a ShortcutDataListener. loadIconSticks builds and publishes the
 * ShortcutInfo list, while separate tasks report the empty and no-data cases. A flag in shared
 * preferences marks a failed load, and dismissShortcutLoadMsg clears it.
 */
package com.vivo.unionsdk.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import com.vivo.unionsdk.loader.ShortcutDataLoader;
import com.vivo.unionsdk.model.ShortcutItem;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game's shortcut data and publishes it as the app's dynamic shortcuts.
 */
public class ShortcutManager {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_PUBLISH_FAILED = -3;
    public static final int STATUS_NO_DATA = -4;
    public static final int STATUS_EMPTY = -5;
    public static final int STATUS_LOAD_FAILED = -6;

    static final String PREFS = "vivo_union_shortcut";
    static final String KEY_LOAD_MSG = "load_msg_pending";

    final Context context;

    public ShortcutManager(Context context) {
        // Keeps the application context, so the manager does not hold on to whatever activity was
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts loading the shortcut data; at most maxCount shortcuts are published and the outcome
     * goes to callback on the main thread.
     */
    public void getDynamicShortcutsData(Context ctx, DynamicShortcutsCallback callback, int maxCount) {
        // Every call creates a new loader and listener, so two calls run as two independent loads.
        new ShortcutDataLoader().load(ctx, new ShortcutDataListener(this, ctx, callback, maxCount));
    }

    /**
     * Marks that a load failed, so the next start tries again.
     */
    void insertShortcutLoadMsg(Context ctx) {
        // apply writes the flag asynchronously, so a read straight after this call sees the change
        // in memory before it reaches disk.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOAD_MSG, true).apply();
    }

    void dismissShortcutLoadMsg(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LOAD_MSG).apply();
    }

    void loadIconSticks(Context ctx, List<ShortcutItem> items, DynamicShortcutsCallback callback) {
        int status = STATUS_SUCCESS;
        try {
            List<ShortcutInfo> infos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ShortcutItem item = items.get(i);
                // The rank follows list order, so the first item gets rank 0. maxCount is not
                // applied here, and every item in items is built.
                infos.add(new ShortcutInfo.Builder(ctx, item.getId()).setShortLabel(item.getTitle())
                        .setIntent(item.getRequest()).setRank(i).build());
            }
            // Both ShortcutInfo and the platform ShortcutManager exist only from API level 25.
            android.content.pm.ShortcutManager platform = ctx.getSystemService(android.content.pm.ShortcutManager.class);
            // setDynamicShortcuts replaces all of the app's current dynamic shortcuts. It returns
            // false when the call is rate-limited, which is reported as STATUS_PUBLISH_FAILED.
            if (!platform.setDynamicShortcuts(infos)) status = STATUS_PUBLISH_FAILED;
        } catch (RuntimeException e) {
            LOG.e("UnionManager", "publish shortcuts error :" + e);
            status = STATUS_PUBLISH_FAILED;
        }
        // The status is reported only when a callback exists.
        if (callback != null) callback.onDynamicShortcutsStatus(status);
    }
}
