/*
 * Stand-in for the UniSDK framework's client-log helper (outside code, not served): the raw facts of
 * a server API call, its URL and the given key/value pairs, as JSON.
 */
package com.netease.ntunisdk.base.utils.clientlog;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientLogUtils {
    public static JSONObject serverApiRawInfo(String url, String[] keyValues) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("url", url);
        for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
            info.put(keyValues[i], keyValues[i + 1]);
        }
        return info;
    }
}
