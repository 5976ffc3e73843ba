/*
 * Thin static wrappers over android.util.Log at debug, warning and error levels.
 */
package com.netease.cc.common.log;

import android.util.Log;

/**
 * Logging over android.util.Log; d formats its message with String.format.
 */
public class CLog {
    public static void d(String tag, String format, Object... args) {
        // With no args the text is logged as is, so a stray '%' in it cannot make String.format
        // throw.
        Log.d(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
