/*
 * Stand-in for the vivo union SDK's shortcut preferences (outside code, not had here): keeps the
 * time of the last successful shortcut data load in the app's preferences.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class ShortcutPrefs {
    private final SharedPreferences prefs;

    private ShortcutPrefs(Context context) {
        prefs = context.getSharedPreferences("vivo_union_shortcut", Context.MODE_PRIVATE);
    }

    public static ShortcutPrefs getInstance(Context context) {
        return new ShortcutPrefs(context);
    }

    public void setLastUpdateTime(long millis) {
        prefs.edit().putLong("last_update_time", millis).apply();
    }
}
