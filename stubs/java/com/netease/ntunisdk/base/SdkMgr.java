/*
 * Stand-in for the UniSDK framework's SDK registry (outside code, not served): the same instance as
 * SdkU3d.getInst().
 */
package com.netease.ntunisdk.base;

public class SdkMgr {
    public static GamerInterface getInst() {
        return SdkU3d.instance();
    }
}
