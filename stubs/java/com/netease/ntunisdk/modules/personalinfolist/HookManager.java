/*
 * Stand-in for the UniSDK personal-info-list module's hook (outside code, not served): the SDK's
 * own activity starts go through it, so it records each start (tag "HookManager") and starts it.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HookManager {
    public static void startActivity(Context context, Intent intent) {
        Log.i("HookManager", "startActivity " + intent);
        context.startActivity(intent);
    }
}
