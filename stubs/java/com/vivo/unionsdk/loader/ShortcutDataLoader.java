/*
 * Stand-in for the vivo union SDK's shortcut data loader (outside code; the data comes from vivo's
 * server, which is not rebuilt). It reads the JSON array that a run or test puts in the app's files
 * dir as "vivo_shortcuts.json" ({"id", "title", "order"} per item) and reports it to the listener on
 * its own thread; a missing or unreadable file is a load error.
 */
package com.vivo.unionsdk.loader;

import android.content.Context;

import com.vivo.unionsdk.model.ShortcutItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ShortcutDataLoader {
    public static final String FILE_NAME = "vivo_shortcuts.json";

    public void load(final Context context, final ShortcutLoadListener listener) {
        new Thread(() -> {
            try {
                File file = new File(context.getFilesDir(), FILE_NAME);
                JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                List<ShortcutItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    items.add(new ShortcutItem(o.getString("id"), o.getString("title"), o.optInt("order")));
                }
                listener.onDataLoadSucceeded(new ShortcutLoadResult(items));
            } catch (Exception e) {
                listener.onDataLoadFailed(new ShortcutLoadError(-1, String.valueOf(e)));
            }
        }, "ShortcutDataLoader").start();
    }
}
