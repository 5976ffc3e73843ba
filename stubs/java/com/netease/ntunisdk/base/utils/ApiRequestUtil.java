/*
 * Stand-in for the UniSDK framework's API request signing (outside code, not served).
 * addSecureHeader adds "X-Timestamp" (local seconds plus the server time difference) and
 * "X-Signature", the hex HMAC-SHA256 under the key of method, URL (its path when pathOnly),
 * timestamp and body, one per line.
 */
package com.netease.ntunisdk.base.utils;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiRequestUtil {
    private static volatile long timestampDiff;

    public static void setTimestampDiff(long seconds) {
        timestampDiff = seconds;
    }

    public static long getTimestampDiff() {
        return timestampDiff;
    }

    public static void addSecureHeader(Map<String, String> headers, String key, String method, String url,
                                       String body, boolean pathOnly) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L + timestampDiff);
        String target = pathOnly ? Uri.parse(url).getPath() : url;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal((method + "\n" + target + "\n" + timestamp + "\n" + (body == null ? "" : body))
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sign) hex.append(String.format("%02x", b));
        headers.put("X-Timestamp", timestamp);
        headers.put("X-Signature", hex.toString());
    }
}
