/*
 * Stand-in for the device's MAGT system service (a device service, not rebuilt here).
 * It is the first commit's IMagtService.Stub, so each call is answered as that Stub's onTransact
 * answers it; the interface methods are never reached through a binder and answer 0 when called
 * directly. Register it with ServiceManager under MAGTService.SERVICE_NAME to play the device.
 */
package com.mediatek.magt.device;

import com.mediatek.magt.GameConfig;
import com.mediatek.magt.IMagtService;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemInit;
import com.mediatek.magt.ThreadLoad;

public class MagtSystemService extends IMagtService.Stub {
    @Override public void notifyEvent(int kind, int value) {}
    @Override public void setTimedBoost(int kind, int level, int mode, int duration, long timeout) {}
    @Override public void setMode(int kind, int value) {}
    @Override public void setLimit(int kind, int level) {}
    @Override public int applyLimit(int kind, int value1, int value2) { return 0; }
    @Override public int ping(int value) { return 0; }
    @Override public int configureSession(int kind, int instanceId, int flags, SystemInit systemInit) { return 0; }
    @Override public int queryGameConfigs(GameConfig[] configs, int flags) { return 0; }
    @Override public int applyGameConfigs(GameConfig[] configs, int flags) { return 0; }
    @Override public int setCpuMask(int[] mask, int flags) { return 0; }
    @Override public int reportThreadLoads(ThreadLoad[] loads, int flags) { return 0; }
    @Override public int readIndex(int kind, int index, SystemIndex systemIndex) { return 0; }
    @Override public int fetchIndexes(int kind, int level, SystemIndex[] systemIndices, int flags) { return 0; }
    @Override public int reportPerformance(PerfReport perfReport, SystemIndex idx0, SystemIndex idx1,
            SystemIndex idx2, SystemIndex idx3, SystemIndex idx4) { return 0; }
    @Override public int getStatus(int kind) { return 0; }
    @Override public int getLevel(int kind) { return 0; }
    @Override public int getMode(int kind) { return 0; }
}
