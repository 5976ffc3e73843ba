/*
 * Collects memory figures for the running process and reports them as text or numbers.
 * updateProcessMemoryStatus reads VmRSS, VmPeak and VmSize from the process's /proc status file
 * into three static fields. A frame counter can limit how often it reads the file.
 * getProcessRealMemory and getMemoryInfo refresh those fields and return the resident size in kB.
 * getDetailMemory combines Java heap, system and Debug.MemoryInfo figures, all in MB, with the
 * cached /proc values; it does not refresh them itself, so they stay zero until one of the
 * refreshing methods has run.
 */
package com.netease;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AndoridMemory {

    /**
     * Highest positive frame number for which /proc was read; a frame value of zero or less never
     * changes it.
     */
    private static long s_LastUpdateFrame = 0;


    /**
     * VmRSS in kB from the last parse that found it; the two fields below hold VmSize and VmPeak
     * in the same unit.
     */
    private static long s_RealMemory = 0;

    private static long s_VirtualMemory = 0;

    private static long s_VirtualPeakMemory = 0;


    /**
     * Builds one comma-separated key:value line in which every number is in MB.
     */
    public static String getDetailMemory() {

        // Bytes are divided by 1024 twice and integer division rounds down, so a 1,572,863-byte
        // heap becomes 1535 and then reports as 1.
        long maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        long totalmemory = (int) (Runtime.getRuntime().totalMemory() / 1024 / 1024);
        long freememory = (int) (Runtime.getRuntime().freeMemory() / 1024 / 1024);


        // Requires UnityPlayer.currentActivity to be set; the ActivityManager figures describe the
        // whole device, not this process.
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        long sysTotalMem = (int) (memoryInfo.totalMem / 1024/ 1024);
        long sysAvailMem = (int) (memoryInfo.availMem / 1024/ 1024);
        long sysLowMemThreshold= (int) (memoryInfo.threshold / 1024/ 1024);
        boolean sysIsLowMemory = memoryInfo.lowMemory;

        Debug.MemoryInfo outInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(outInfo);
        // info in kB


        int dalvikPrivateDirty = outInfo.dalvikPrivateDirty / 1024;
        int dalvikSharedDirty = outInfo.dalvikSharedDirty / 1024;
        int dalvikPss = outInfo.dalvikPss / 1024;

        int nativePrivateDirty = outInfo.nativePrivateDirty / 1024;
        int nativeSharedDirty = outInfo.nativeSharedDirty / 1024;
        int nativePss = outInfo.nativePss / 1024;

        int otherPrivateDirty = outInfo.otherPrivateDirty / 1024;
        int otherSharedDirty = outInfo.otherSharedDirty / 1024;
        int otherPss = outInfo.otherPss / 1024;

        // Debug.MemoryInfo sums these totals across its categories; like the per-category values
        // they come in kB and are divided once to give MB.
        int totalPrivateDirty =outInfo.getTotalPrivateDirty() / 1024;
        int totalPrivateClean =outInfo.getTotalPrivateClean() / 1024;
        int totalSharedDirty =outInfo.getTotalSharedDirty() / 1024;
        int totalSharedClean =outInfo.getTotalSharedClean() / 1024;
        int totalPss =outInfo.getTotalPss() / 1024;
        int totalSwappablePss =outInfo.getTotalSwappablePss() / 1024;

        // The VmRSS, VmPeak and VmSize slots take s_RealMemory, s_VirtualPeakMemory and
        // s_VirtualMemory in that order, divided by 1024 to give MB; they hold whatever the last
        // refresh left.
        return String.format("maxJavaHeap:%d, totalJavaHeap:%d, freeJavaHeap:%d, sysTotalMem:%d, sysAvailMem:%d, sysLowMemThreshold:%d, sysIsLowMemory:%b, VmRSS:%d, VmPeak:%d, VmSize:%d, dalvikPrivateDirty:%d, dalvikSharedDirty:%d, dalvikPss:%d, nativePrivateDirty:%d, nativeSharedDirty:%d, nativePss:%d, otherPrivateDirty:%d, otherSharedDirty:%d, otherPss:%d, getTotalPrivateDirty:%d, getTotalPrivateClean:%d, getTotalSharedDirty:%d, getTotalSharedClean:%d, getTotalPss:%d, getTotalSwappablePss:%d"
                , maxMemory, totalmemory, freememory, sysTotalMem, sysAvailMem, sysLowMemThreshold, sysIsLowMemory, (int) (s_RealMemory/1024), (int) (s_VirtualPeakMemory/1024), (int) (s_VirtualMemory/1024)
                , dalvikPrivateDirty, dalvikSharedDirty, dalvikPss, nativePrivateDirty, nativeSharedDirty, nativePss, otherPrivateDirty, otherSharedDirty, otherPss, totalPrivateDirty, totalPrivateClean, totalSharedDirty, totalSharedClean, totalPss, totalSwappablePss);
    }

    /**
     * 获取当前进程内存信息（单位：KB）
     * Get current process memory information (unit: KB)
     *
     * return 内存大小（kB）
     */
    public static int getMemoryInfo() {
        // Passing frame 0 skips the throttle, so every call rereads /proc; the result is VmRSS in
        // kB, cast to int.
        return (int) getProcessRealMemory(0);
    }

    /**
     * With a positive frame, repeated calls for the same frame return the cached value instead of
     * rereading the file.
     */
    public static long getProcessRealMemory(long frame) {
        updateProcessMemoryStatus(frame);
        return s_RealMemory;
    }

    private static void updateProcessMemoryStatus(long frame) {
        // With the last frame at 10, a call for frame 10 or 9 returns at once, and a call for
        // frame 11 reads the file and records 11.
        if (frame > 0) {
            if (s_LastUpdateFrame >= frame)
                return;

            s_LastUpdateFrame = frame;
        }

        String statusFile = "/proc/" + android.os.Process.myPid() + "/status";
        BufferedReader reader = null;
        try {
            InputStreamReader fstream = new InputStreamReader(new FileInputStream(statusFile), "UTF-8");
            reader = new BufferedReader(fstream);
            Boolean hasRSS = false;
            Boolean hasPeak = false;
            Boolean hasSize = false;
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                if (TextUtils.isEmpty(line))
                    continue;

                // A line such as 'VmRSS:   20480 kB' splits at the colon into '   20480 kB';
                // trimming and splitting on spaces leaves '20480', which parses to 20480.
                if (line.contains("VmRSS")) {
                    String[] items = line.split(":");
                    String rss = items[1];
                    s_RealMemory = Integer.parseInt(rss.trim().split(" ")[0]);
                    hasRSS = true;

                } else if (line.contains("VmPeak")) {
                    String[] items = line.split(":");
                    String vp_peak = items[1];
                    s_VirtualPeakMemory = Integer.parseInt(vp_peak.trim().split(" ")[0]);
                    hasPeak = true;
                } else if (line.contains("VmSize")) {
                    String[] items = line.split(":");
                    String vm_size = items[1];
                    s_VirtualMemory = Integer.parseInt(vm_size.trim().split(" ")[0]);
                    hasSize = true;
                }

                // Stops reading as soon as all three values have been seen in this pass.
                if (hasRSS && hasPeak && hasSize)
                    break;
            }
        } catch (Exception e) {
            // A read or parse failure only prints a stack trace; fields already set in this pass
            // keep their new values and the rest keep their old ones.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
