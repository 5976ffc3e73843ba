/* Stand-in for the vivo union SDK's logger (outside code, not had here): android.util.Log. */
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LOG {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
