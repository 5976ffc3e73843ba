/*
 * Stand-in for the UniSDK framework's utilities (outside code, not served): logging over
 * android.util.Log, and removal of IP fields ("ip", or a name ending in "_ip") at any depth of a
 * JSON object.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UniSdkUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void traverseJSONObject2removeIP(JSONObject json) {
        if (json == null) return;
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) names.add(it.next());
        for (String name : names) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.equals("ip") || lower.endsWith("_ip")) {
                json.remove(name);
            } else {
                traverse(json.opt(name));
            }
        }
    }

    private static void traverse(Object value) {
        if (value instanceof JSONObject) {
            traverseJSONObject2removeIP((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) traverse(array.opt(i));
        }
    }
}
