/*
 * Ties each module instance to a single shared LifecycleCallback. The constructor adds this module
 * to the callback, and only the first construction registers the callback with the Application and
 * records the start time. callActivityLife and callbackRes each build a small JSON message keyed
 * by methodId and hand its text to the SDK's extendFuncCall.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * Registers the shared LifecycleCallback on the Application once and passes each activity event
 * and foreground change on to the game through the SDK.
 */
public class ApplicationLifecycleModule {
    private final SdkBase sdkBase;

    public ApplicationLifecycleModule(Context context, SdkBase sdkBase) {
        this.sdkBase = sdkBase;
        LifecycleCallback callback = LifecycleCallback.getInstance();
        // This runs before the check, so every instance joins the callback even when the
        // Application hook is already in place.
        callback.registerCallback(this);
        // The isRegister flag keeps the callback from being added to the Application more than
        // once. It also means the start time is set only at that first registration.
        if (!callback.isRegister()) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
            callback.setRegister(true);
            callback.setApkStartTime(System.currentTimeMillis());
        }
    }

    /**
     * status: 1 created, 2 started, 5 resumed, 6 paused, 3 stopped, 7 save state, 4 destroyed.
     */
    public void callActivityLife(int status, String activityName) {
        send("activityLifecycle", "status", status, activityName);
    }

    public void callbackRes(boolean isForeground) {
        send("applicationForeground", "isForeground", isForeground, null);
    }

    private void send(String methodId, String key, Object value, String activityName) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            json.put(key, value);
            // Foreground messages pass null here, so only activity messages carry activityName.
            // For example, callActivityLife(5, "Main") sends
            // {"methodId":"activityLifecycle","status":5,"activityName":"Main"}.
            if (activityName != null) json.put("activityName", activityName);
            sdkBase.extendFuncCall(json.toString());
        } catch (Exception e) {
            // If building or delivering the message throws an exception, it is logged and dropped,
            // so it does not reach the caller.
            Log.e("LifecycleModule", "callback failed: " + e);
        }
    }
}
