/*
 * Stand-in for the vendor's render-acceleration system service (a display-chip device, not rebuilt
 * here). Robolectric knows no "render_accelerating" service, so the Unity stand-in activity answers
 * that name with this manager. It keeps the state the calls set (FRC on/off with mode and fps, SR
 * on/off, device commands, the last device buffer) and answers from it, and reports state changes to
 * the registered listeners on their executors: 1 when FRC goes on, 0 when it goes off, and whatever
 * the chip reports through reportState.
 */
package android.os.renderacc;

import android.os.SharedMemory;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class RenderAcceleratingManager {
    private static final String TAG = "RenderAccelerating";
    /** FRC-capable chip: bits 3..0 = 0b1011, modes 0x29 in bits 23..16, device commands (bit 24). */
    public int supportWord = 0x0129000B;
    public int capability = 0x28;
    public int workMode = 2;
    public int srSupport = 1;

    public boolean frcOn;
    public int frcMode;
    public int frcFps;
    public boolean srOn;
    public String lastDeviceBuffer;
    public SharedMemory lastModel;
    public final Map<String, String> deviceCommands = new HashMap<>();
    private final Map<RenderAcceleratingStateListener, Executor> listeners = new LinkedHashMap<>();

    public RenderAcceleratingManager() {
        deviceCommands.put("tas-api-version", "3");
    }

    public synchronized void addStateListener(Executor executor, RenderAcceleratingStateListener listener) {
        listeners.put(listener, executor);
    }

    public synchronized void removeStateListener(RenderAcceleratingStateListener listener) {
        listeners.remove(listener);
    }

    /** A state change of the chip, sent to every listener. */
    public synchronized void reportState(int state) {
        for (Map.Entry<RenderAcceleratingStateListener, Executor> e : listeners.entrySet()) {
            final RenderAcceleratingStateListener l = e.getKey();
            e.getValue().execute(() -> l.onStateReport(state));
        }
    }

    public int getDeviceCapability() { return capability; }
    public int isSupportGameFrc() { return supportWord; }
    public int getDeviceWorkMode() { return workMode; }
    public int isSupportSuperResolution() { return srSupport; }

    public synchronized int turnOnGameFrc(int mode, int fps) {
        frcOn = true;
        frcMode = mode;
        frcFps = fps;
        reportState(1);
        return 0;
    }

    public synchronized int turnOffGameFrc() {
        frcOn = false;
        frcMode = 0;
        frcFps = 0;
        reportState(0);
        return 0;
    }

    public synchronized String getDeviceCommand(String key) {
        return deviceCommands.get(key);
    }

    /** A command is a JSON text; it is kept under the name of its first sr_config entry, or whole. */
    public synchronized void setDeviceCommand(String command) {
        String key = command;
        try {
            key = new org.json.JSONObject(command).getJSONArray("sr_config").getJSONObject(0).getString("name");
        } catch (Exception e) {
            // not an sr_config command: kept under its own text
        }
        deviceCommands.put(key, command);
        Log.i(TAG, "setDeviceCommand " + command);
    }

    public synchronized void setDeviceBuffer(String config, SharedMemory model) {
        lastDeviceBuffer = config;
        lastModel = model;
        Log.i(TAG, "setDeviceBuffer " + config + " model=" + (model != null));
    }

    public synchronized int turnOnSuperResolution() {
        srOn = true;
        return 0;
    }

    public synchronized int turnOffSuperResolution() {
        srOn = false;
        return 0;
    }
}
