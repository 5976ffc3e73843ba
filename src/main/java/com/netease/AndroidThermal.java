/*
 * Wraps the PowerManager thermal queries and the ActivityManager memory queries for the current
 * Unity activity. A single stored listener forwards each thermal status change into Unity as a
 * message to GameManager's AndroidThermalCallback. Adding a listener replaces any previous one,
 * and removing it clears the field. Below Android Q the thermal add and remove calls do nothing,
 * and GetCurrentThermalStatus returns -1.
 */
package com.netease;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidThermal {
    /**
     * The one listener registered with PowerManager, or null when none is registered.
     */
    private PowerManager.OnThermalStatusChangedListener listener;
    /**
     * 添加温度监听事件 ACTION_THERMAL_CHANGED
     * Add temperature monitoring event ACTION_THERMAL_CHANGED
     */
    public void AddThermalStatusChangeListener() {
        PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Each call replaces the stored listener and removes the one it replaces.
            if (listener != null) pm.removeThermalStatusListener(listener);
            listener = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    // The status arrives as an int and reaches Unity as its decimal text, for
                    // example "2".
                    Log.i("cy === StatusChanged: ", String.valueOf(status));
                    // 0 THERMAL_STATUS_NONE: 此时的温度状态为正常
                    // 1 THERMAL_STATUS_LIGHT: 此时的温度状态为轻度热 可以启动轻度降级策略
                    // 2 THERMAL_STATUS_MODERATE: 此时的温度状态为中度热 可以启动中度降级策略
                    // 3 THERMAL_STATUS_SEVERE: 此时的温度状态为严重过热 可以启动严重降级策略
                    // 4 THERMAL_STATUS_CRITICAL: 安卓系统无法通过降低性能来根治发热,可以尝试省略某些函数
                    // 5 THERMAL_STATUS_EMERGENCY: 此时紧急情况 不应该有程序在运行，可以考虑关停设备
                    // 6 THERMAL_STATUS_SHUTDOWN

                    UnityPlayer.UnitySendMessage("GameManager","AndroidThermalCallback",String.valueOf(status));
                }
            };

            // Registration happens only on Q and above, so on older systems no thermal callback
            // ever reaches Unity.
            pm.addThermalStatusListener(listener);
            Log.i("=== AddThermalListener","1212");
        }
    }

    /**
     * 获取当前温度状态
     * 0-6
     */
    public int GetCurrentThermalStatus(){
        PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return pm.getCurrentThermalStatus();
        }

        // -1 lies outside the 0 to 6 status range and marks that the query is not available below
        // Q.
        return -1;
    }

    /**
     * 该设备是否支持 持续性能模式
     */
    public boolean IsSustainedPerformanceModeSupport(){
        PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return pm.isSustainedPerformanceModeSupported();
        }
        // Below Android N this query does not exist, so false is reported.
        return false;
    }

    /**
     * 移除之前添加的温度状态监听
     */
    public void RemoveThermalStatusChangeListener(){
        PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && listener != null) {
            pm.removeThermalStatusListener(listener);
            // Clearing the field makes a second remove a no-op and keeps
            // AddThermalStatusChangeListener from removing the same listener again.
            listener = null;
        }
    }

    /**
     * 获取当前可用内存：返回数据以字节为单位。
     */
    public long getAvailableMemory() {
        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Unlike getDetailMemory, which reports MB, this getter and getTotalMemory return raw
        // bytes.
        return mi.availMem;
    }

    /**
     * 获取总内存：返回数据以字节为单位。
     */
    public long getTotalMemory() {
        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return mi.totalMem;
    }
}
