/*
 * Stand-in for the UniSDK runtime-report module (outside code, not served): initRt only records that
 * the host activity started it.
 */
package com.netease.ntunisdk.uas.r;

import android.app.Activity;
import android.util.Log;

public class Rt {
    public static void initRt(Activity activity) {
        Log.i("UniSDK", "Rt.initRt " + activity.getClass().getName());
    }
}
