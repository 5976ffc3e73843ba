/*
 * Stand-in for the UniSDK framework's HTTP queue (outside code, not served). addItem really sends
 * the request with HttpURLConnection: on the calling thread when bSync, else on the queue's own
 * thread. A failed connection is tried again while leftRetry lasts; then the callback gets the
 * status code (0 without an answer), the failure and the body (an error body too, null without one).
 */
package com.netease.ntunisdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPQueue {
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public Boolean bSync = Boolean.FALSE;
        public int leftRetry;
        public String transParam;
        public HTTPCallbackExt callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) { this.body = body; }
        public void setHeaders(Map<String, String> headers) { this.headers = headers; }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        if (Boolean.TRUE.equals(item.bSync)) send(item);
        else executor.execute(() -> send(item));
    }

    private static void send(QueueItem item) {
        int code = 0;
        String response = null;
        Throwable failure = null;
        while (true) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
                conn.setRequestMethod(item.method);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                for (Map.Entry<String, String> h : item.headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
                if (item.body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(item.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                response = in == null ? null : read(in);
                failure = null;
                break;
            } catch (Exception e) {
                failure = e;
                if (item.leftRetry-- <= 0) break;
            }
        }
        if (item.callback != null) {
            item.callback.responseCode = code;
            item.callback.throwable = failure;
            item.callback.processResult(response, item.url);
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
