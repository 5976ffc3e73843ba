/*
 * Stand-in for vivo's game-watch system service (a device service, not rebuilt here).
 * execute(channel, args) keeps what it is told and answers from it, as Object[]{result}:
 *  - "turbo" (cmd, pid, uid, info): keeps the game/app turbo state, the game info and the scene
 *    info; GET_PHONE_INFO (7) answers the phone fact asked in the uid slot (1 model, 2 SDK level,
 *    3 the kept game info). Each turbo command is also sent to the registered callback binder as
 *    code 1 with the int cmd and a Bundle {pid, uid, info}.
 *  - "turbo2" (type, cmd, tid, ...): API version (14), critical thread (un)registration (15).
 *  - "vaptTurbo" (type, cmd, tid, pkg, ids, ...): init/release, ashmem and its config, monitor
 *    period, feature start/stop, support.
 *  - "checkPermission" (name): whether this app holds the permission.
 *  - "callback_register" (uid, binder): keeps the binder to call back.
 */
package com.vivo.gamewatch.common;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class GameWatchManager {
    private static final String TAG = "GameWatchManager";
    private static final GameWatchManager INSTANCE = new GameWatchManager();

    public int turboState;              // last turbo command (game/app long, short, end, scene)
    public String gameInfo;
    public String sceneInfo;
    public final Set<Integer> criticalThreads = new TreeSet<>();
    public int vaptMode;                // 0 until init
    public int monitorPeriodMs;
    public final Set<Integer> runningFeatures = new HashSet<>();
    private IBinder callback;

    public static GameWatchManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object[] execute(String channel, Object[] args) {
        Log.i(TAG, channel + " " + Arrays.deepToString(args));
        switch (channel) {
            case "turbo":
                return new Object[]{turbo((Integer) args[0], (Integer) args[1], (Integer) args[2], (String) args[3])};
            case "turbo2":
                return new Object[]{turbo2((Integer) args[0], (Integer) args[1], (Integer) args[2], (int[]) args[4])};
            case "vaptTurbo":
                return new Object[]{vapt((Integer) args[0], (Integer) args[1], (Integer) args[2], (int[]) args[4])};
            case "checkPermission":
                return new Object[]{ActivityThread.currentApplication().checkSelfPermission((String) args[0])
                        == PackageManager.PERMISSION_GRANTED};
            case "callback_register":
                callback = (IBinder) args[1];
                return new Object[]{1};
            default:
                return new Object[0];
        }
    }

    private Object turbo(int cmd, int pid, int uid, String info) {
        switch (cmd) {
            case 6: gameInfo = info; break;
            case 7:
                if (uid == 1) return android.os.Build.MODEL;
                if (uid == 2) return android.os.Build.VERSION.SDK_INT;
                if (uid == 3) return gameInfo;
                return null;
            case 1000: sceneInfo = info; break;
            default: turboState = cmd; break;
        }
        notifyCallback(cmd, pid, uid, info);
        return 1;
    }

    private void notifyCallback(int cmd, int pid, int uid, String info) {
        if (callback == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("pid", pid);
        bundle.putInt("uid", uid);
        bundle.putString("info", info);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(cmd);
            bundle.writeToParcel(data, 0);
            data.setDataPosition(0);
            callback.transact(1, data, reply, 0);
            reply.setDataPosition(0);
            reply.readException();
        } catch (Exception e) {
            callback = null;    // a dead or failing client is dropped
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private Object turbo2(int type, int cmd, int tid, int[] tids) {
        if (type == 14) return 2;
        if (type == 15 && tids != null) {
            int changed = 0;
            for (int t : tids) {
                if (cmd == 1 ? criticalThreads.add(t) : criticalThreads.remove(t)) changed++;
            }
            return changed > 0 ? 1 : 0;
        }
        return 0;
    }

    private Object vapt(int type, int cmd, int tid, int[] ids) {
        if (type == 530) return Boolean.TRUE;
        if (type == 520) {
            vaptMode = cmd;
            return 1;
        }
        if (vaptMode == 0) return 0;            // every other call needs init first
        switch (type) {
            case 521:
                vaptMode = 0;
                runningFeatures.clear();
                return 1;
            case 522:
                if (cmd == 120) return ashmem();
                StringBuilder json = new StringBuilder("{\"sync\":" + tid + ",\"features\":[");
                for (int i = 0; ids != null && i < ids.length; i++) {
                    json.append(i > 0 ? "," : "").append("{\"id\":").append(ids[i])
                            .append(",\"running\":").append(runningFeatures.contains(ids[i])).append('}');
                }
                return json.append("]}").toString();
            case 523:
                if (cmd == 130) {
                    if (tid <= 0) return 0;
                    monitorPeriodMs = tid;
                    return 1;
                }
                if (tid == 1) runningFeatures.add(cmd);
                else runningFeatures.remove(cmd);
                return 1;
            default:
                return 0;
        }
    }

    private ParcelFileDescriptor ashmem() {
        try {
            File file = File.createTempFile("vapt", ".shm");
            file.deleteOnExit();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            return null;
        }
    }
}
