package com.netease.cc.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

/**
 * App-wide settings.
 */
public class AppConfig {
    private static final String PREFS = "cc_app_config";
    private static final String KEY_DEVICE_SN = "device_sn";

    /**
     * A stable id of this device: made once and kept in the app's preferences.
     */
    public static synchronized String getDeviceSN() {
        SharedPreferences prefs = UnityPlayer.currentActivity.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String sn = prefs.getString(KEY_DEVICE_SN, null);
        if (sn == null) {
            sn = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_SN, sn).apply();
        }
        return sn;
    }
}
