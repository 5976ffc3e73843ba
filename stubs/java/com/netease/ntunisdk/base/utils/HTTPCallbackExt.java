/*
 * Stand-in for the UniSDK framework's HTTP callback (outside code, not served): HTTPQueue sets the
 * status code and any failure before it hands over the body.
 */
package com.netease.ntunisdk.base.utils;

public abstract class HTTPCallbackExt {
    public int responseCode;
    public Throwable throwable;

    public abstract boolean processResult(String response, String url);
}
