/*
 * Stand-in for the UniSDK framework's Unity entry (outside code, not served).
 * init() makes the one SDK instance if there is none; getInst() hands it out (made on first use, for
 * UnityPlayer.currentActivity); destroyInst() drops it. The checked exceptions are those the real
 * entry declares for its reflective set-up.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkU3d {
    private static SdkBase inst;

    static synchronized SdkBase instance() {
        if (inst == null) {
            inst = new SdkBase(UnityPlayer.currentActivity);
        }
        return inst;
    }

    public static void init() {
        Log.i(SdkBase.TAG, "SdkU3d.init");
        instance();
    }

    public static GamerInterface getInst()
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        return instance();
    }

    public static synchronized void destroyInst() {
        Log.i(SdkBase.TAG, "SdkU3d.destroyInst");
        inst = null;
    }
}
