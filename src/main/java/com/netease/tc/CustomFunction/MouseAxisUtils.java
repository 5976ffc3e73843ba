/*
 * Broadcasts requests to lock or unlock the mouse cursor for the calling activity. Both methods
 * build the same extras: the app's display label, its package name and the activity's task id.
 * They differ only in the action, so a receiver can match each request to one app and task.
 */
package com.netease.tc.CustomFunction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MouseAxisUtils {
    private final static String tag = "MouseAxisUtils";

    /**
     * A null activity sends nothing. Any RuntimeException while reading the label or sending is
     * logged and swallowed, so the caller never learns whether the broadcast went out.
     */
    public static void ResumeMouseAxisMode(Activity activity) {
        try {
            if (activity != null) {
                Context ctx = activity.getBaseContext();
                String appName = String.valueOf(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()));
                Intent intent = new Intent();
                intent.setAction("nemu.intent.action.MOUSE_INPUT_LOCK_CURSOR");
                intent.putExtra("appName", appName);
                intent.putExtra("packageName", activity.getPackageName());
                intent.putExtra("taskId", activity.getTaskId());
                ctx.sendBroadcast(intent);
            }
        } catch (RuntimeException e) {
            Log.e(tag, "Failed ResumeMouseAxisMode: " + e);
        }

    }

    /**
     * Same payload and error handling as ResumeMouseAxisMode, but with the unlock action.
     */
    public static void PauseMouseAxisMode(Activity activity) {
        try {
            if (activity != null) {
                Context ctx = activity.getBaseContext();
                String appName = String.valueOf(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()));
                Intent intent = new Intent();
                intent.setAction("nemu.intent.action.MOUSE_INPUT_UNLOCK_CURSOR");
                intent.putExtra("appName", appName);
                intent.putExtra("packageName", activity.getPackageName());
                intent.putExtra("taskId", activity.getTaskId());
                ctx.sendBroadcast(intent);
            }
        } catch (RuntimeException e) {
            Log.e(tag, "Failed PauseMouseAxisMode: " + e);
        }
    }
}
