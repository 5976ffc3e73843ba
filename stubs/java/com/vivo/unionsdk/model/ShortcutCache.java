/*
 * Stand-in for the vivo union SDK's shortcut cache (outside code, not had here): keeps the last
 * loaded items as JSON in the app's preferences.
 */
package com.vivo.unionsdk.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class ShortcutCache {
    public static void save(Context context, List<ShortcutItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (ShortcutItem item : items) {
                array.put(new JSONObject().put("id", item.getId()).put("title", item.getTitle())
                        .put("order", item.getOrder()));
            }
        } catch (Exception e) {
            return;
        }
        context.getSharedPreferences("vivo_union_shortcut", Context.MODE_PRIVATE).edit()
                .putString("cache", array.toString()).apply();
    }
}
