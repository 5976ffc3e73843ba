/*
 * Static shortcuts to android.util.Log at debug and info levels.
 */
package com.netease.cc.utils;

import android.util.Log;

public class Logger {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
