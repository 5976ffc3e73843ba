/*
 * Stand-in for the vivo union SDK's shortcut item (outside code, not had here): id, title, order
 * (items sort by it) and the launch request set before publishing.
 */
package com.vivo.unionsdk.model;

import android.content.Intent;

public class ShortcutItem implements Comparable<ShortcutItem> {
    private final String id;
    private final String title;
    private final int order;
    private Intent request;

    public ShortcutItem(String id, String title, int order) {
        this.id = id;
        this.title = title;
        this.order = order;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public int getOrder() { return order; }
    public Intent getRequest() { return request; }
    public void setRequest(Intent request) { this.request = request; }

    @Override
    public int compareTo(ShortcutItem other) {
        return Integer.compare(order, other.order);
    }
}
