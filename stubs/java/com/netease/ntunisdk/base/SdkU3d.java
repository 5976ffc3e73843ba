/*
 * Stand-in for the UniSDK framework's Unity entry (outside code, not served).
 * init() makes the one SDK instance if there is none; getInst() hands it out (made on first use);
 * destroyInst() drops it. The checked exceptions are those the real entry declares for its
 * reflective set-up.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

public class SdkU3d {
    private static SdkBase inst;

    public static synchronized void init() {
        Log.i(SdkBase.TAG, "SdkU3d.init");
        if (inst == null) {
            inst = new SdkBase();
        }
    }

    public static synchronized GamerInterface getInst()
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) {
            inst = new SdkBase();
        }
        return inst;
    }

    public static synchronized void destroyInst() {
        Log.i(SdkBase.TAG, "SdkU3d.destroyInst");
        inst = null;
    }
}
