/*
 * Client-side entry point for a system performance and network service. Each public method packs
 * its arguments into a command code and fixed argument slots, then forwards them in one of three
 * ways: to GameWatchDelegate.execute under a verb such as "turbo", "turbo2" or "vaptTurbo", by
 * reflection on WifiManager, or through VturboNetworkProxy. Results are cast to the expected type.
 * Except in registerCallBack, any exception, empty result or mistyped value is caught and replaced
 * by a fixed fallback: 0, false, null, "" or -1, and 1 for turboAction. registerCallBack is the
 * only path back in: it stores a CallBack in a shared field and hands the service a Binder that
 * dispatches incoming transactions to it.
 */
package com.vivo.vturbo;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class VturboManager {

    /**
     * Codes for turboAction's cmd slot: 1 to 7 cover game scene, game boost, game info and phone
     * info requests.
     */
    private final int GAME_START = 1;
    private final int GAME_END = 2;
    private final int GAME_LONG_TURBO = 3;
    private final int GAME_SHORT_TURBO = 4;
    private final int GAME_TURBO_END = 5;
    private final int UPDATE_GAME_INFO = 6;
    private final int GET_PHONE_INFO = 7;

    /**
     * Codes 11 to 13 go through turboAction for app boosts; 14 and 15 are type codes for
     * turboAction2.
     */
    private final int APP_LONG_TURBO = 11;
    private final int APP_SHORT_TURBO = 12;
    private final int APP_TURBO_END = 13;
    private final int ACTION_GET_API_VERSION = 14;
    private final int GAME_ACTION_REGISTER_KEY_INFO = 15;
    private final int GAME_ACTION_UPDATE_GAME_INFO = 16;

    private final int APP_INFO_NOTIFY = 1000;

    /**
     * Type codes for vaptTurboAction: 520/521 init and release, 522 queries with sub-commands 120
     * and 121, 523 sets with sub-command 130 or a feature id, 530 asks for support.
     */
    private final int VAPT_ACTION_INIT = 520;
    private final int VAPT_ACTION_RELEASE = 521;

    private static final int VAPT_ACTION_FEATURE_REQUERY = 522;
    private static final int VAPT_ACTION_FEATURE_SET = 523;

    private static final int VAPT_ACTION_TURBO_HINT = 524;
    private static final int VAPT_ACTION_TURBO_HINT_CANCEL = 525;

    private final int VAPT_ACTION_IS_SUPPORT = 530;

    // CALLBACK
    private final static int TRANSACTION_CALL_BACK = 1;

    // VAPT RESULT
    public final static int ACTION_FAILED = 0;
    /**
     * The 0 fallback that every vapt_ method returning int gives on failure equals ACTION_FAILED.
     */
    public final static int ACTION_SUCCESS = 1;

    /**
     * Set by registerCallBack and read by every BBinder this instance has handed out; while it is
     * null, incoming callbacks are acknowledged but dropped.
     */
    CallBack mCallBack;

    /**
     * Public, so instances besides the shared one can exist, each with its own mCallBack.
     */
    public VturboManager() {
    }

    /**
     * Receives what the system turbo service sends back after registerCallBack.
     */
    public interface CallBack {
        /**
         * cmd is the int read first from the transaction and bundle the Bundle read after it;
         * called from BBinder.onTransact on whichever thread handles that transaction.
         */
        void onCallBack(int cmd, Bundle bundle);
    }

    /**
     * The holder class Instance is loaded on the first call, which creates INSTANCE exactly once.
     */
    public static VturboManager getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static VturboManager INSTANCE = new VturboManager();
    }

    /**
     * A null context gives null; the public callers already return their default before reaching
     * here.
     */
    private WifiManager getWM(Context context) {
        return context == null ? null : (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Sends all eight slots under "turbo2" and returns the first result. An empty array or any
     * exception yields a boxed 0, so an int-casting caller reads 0. A null first element makes the
     * caller's cast throw, which the caller catches.
     */
    private Object turboAction2(int type, int cmd, int tid, String packageName, int[] tid_array, int[] cpuset_group,
        String[] tags_array, String[] extra_info) {
        try {
            GameWatchDelegate gd = GameWatchDelegate.getInstance();
            Object[] results =
                gd.execute("turbo2", type, cmd, tid, packageName, tid_array, cpuset_group, tags_array, extra_info);
            if (results.length > 0) {
                return results[0];
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same contract as turboAction2 under "vaptTurbo". The Integer 0 fallback cannot be cast to
     * boolean, so vapt_isSupported catches that ClassCastException and reports false.
     */
    private Object vaptTurboAction(int type, int cmd, int tid, String packageName, int[] tid_array, int[] cpuset_group,
        String[] tags_array, String[] extra_info) {
        try {
            GameWatchDelegate gd = GameWatchDelegate.getInstance();
            Object[] results =
                gd.execute("vaptTurbo", type, cmd, tid, packageName, tid_array, cpuset_group, tags_array, extra_info);
            if (results.length > 0) {
                return results[0];
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * mode goes into the cmd slot; the public init methods below pass modes 1 and 2 directly.
     */
    private int vapt_init(int mode) {
        int ret = 0;
        try {
            ret = (int)vaptTurboAction(VAPT_ACTION_INIT, mode, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * pid and uid fill their own slots; the value from turboAction is dropped.
     */
    public void appLongTurbo(int pid, int uid) {
        turboAction(APP_LONG_TURBO, pid, uid, null);
    }

    public void appShortTurbo(int pid, int uid) {
        turboAction(APP_SHORT_TURBO, pid, uid, null);
    }

    public void appTurboEnd() {
        turboAction(APP_TURBO_END, 0, 0, null);
    }

    /**
     * 0 is also what any failure returns, so a 0 version cannot be told apart from an unreachable
     * service.
     */
    public int getApiVersion() {
        int apiVersion = 0;
        try {
            apiVersion = (int)turboAction2(ACTION_GET_API_VERSION, 0, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return apiVersion;
    }

    /**
     * cmd 1 registers; group travels in the tid slot and tids as tid_array.
     */
    public int registerCriticalThreads(int group, int[] tids) {
        int ret = 0;
        try {
            ret = (int)turboAction2(GAME_ACTION_REGISTER_KEY_INFO, 1, group, null, tids, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same type code with cmd 2; group is sent as 0 since only the thread ids identify what to
     * remove.
     */
    public int unRegisterCriticalThreads(int[] tids) {
        int ret = 0;
        try {
            ret = (int)turboAction2(GAME_ACTION_REGISTER_KEY_INFO, 2, 0, null, tids, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A null first result unboxes with a NullPointerException and a non-Boolean one fails the
     * cast; both are caught and give false.
     */
    public boolean checkPermission(String permission) {
        try {
            GameWatchDelegate gd = GameWatchDelegate.getInstance();
            Object[] results = gd.execute("checkPermission", permission);
            if (results.length > 0) {
                return (Boolean)results[0];
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Calls a method of this name on the WifiManager instance through ReflectUtil; any failure,
     * including a null result that cannot unbox, gives false.
     */
    public boolean supportDualWifi(Context context) {
        boolean ret = false;
        if (context != null) {
            try {
                ret = (boolean)ReflectUtil.invokeMethod(getWM(context), "android.net.wifi.WifiManager", "supportDualWifi");
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Same reflective path; failure gives 0.
     */
    public int getDualWifiEnabledState(Context context) {
        int type = 0;
        if (context != null) {
            try {
                type = (int)ReflectUtil.invokeMethod(getWM(context), "android.net.wifi.WifiManager", "getDualWifiEnabledState");
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * Same reflective path; failure gives null.
     */
    public NetworkInfo getNetworkInfoForExtWifi(Context context) {
        NetworkInfo networkInfo = null;
        if (context != null) {
            try {
                networkInfo =
                    (NetworkInfo)ReflectUtil.invokeMethod(getWM(context), "android.net.wifi.WifiManager", "getNetworkInfoForExtWifi");
            } catch (Exception e) {
            }
        }
        return networkInfo;
    }

    /**
     * Game boosts put uid in the pid slot and 0 in the uid slot, unlike the app variants.
     */
    public void gameLongTurbo(int uid) {
        turboAction(GAME_LONG_TURBO, uid, 0, null);
    }

    public void gameShortTurbo(int uid) {
        turboAction(GAME_SHORT_TURBO, uid, 0, null);
    }

    public void gameTurboEnd() {
        turboAction(GAME_TURBO_END, 0, 0, null);
    }

    /**
     * The last argument is a free string slot, used for scene info, game info or a lookup key.
     */
    public Object turboAction(int cmd, int pid, int uid, String sceneInfo) {
        // The fallback here is 1, not 0. An empty result or an exception returns Integer 1, so
        // getPhoneInfo gives "1". A null first result is returned as null and becomes "null"
        // through String.valueOf.
        Object ret = 1;
        try {
            GameWatchDelegate gd = GameWatchDelegate.getInstance();
            Object[] results = gd.execute("turbo", cmd, pid, uid, sceneInfo);
            if (results.length > 0) {
                ret = results[0];
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Scene start and end carry only the command code.
     */
    public void gameSceneStart() {
        turboAction(GAME_START, 0, 0, null);
    }

    public void gameSceneEnd() {
        turboAction(GAME_END, 0, 0, null);
    }

    /**
     * The callback is stored before the binder is sent, so a transaction arriving right after
     * registration finds it. This call is not wrapped in try: an exception from execute reaches
     * the caller, with mCallBack already replaced. Each call sends a new BBinder, but all of them
     * dispatch to the single field.
     */
    public void registerCallBack(CallBack callback, int uid) {
        mCallBack = callback;
        GameWatchDelegate gd = GameWatchDelegate.getInstance();
        gd.execute("callback_register", uid, new BBinder());
    }

    /**
     * gameInfo travels in the string slot.
     */
    public void updateGameInfo(String gameInfo) {
        turboAction(UPDATE_GAME_INFO, 0, 0, gameInfo);
    }

    /**
     * cmd goes into the uid slot; when the service call fails the result is "1".
     */
    public String getPhoneInfo(int cmd) {
        return String.valueOf(turboAction(GET_PHONE_INFO, 0, cmd, null));
    }

    /**
     * key travels in the string slot.
     */
    public String getPhoneInfo(int cmd, String key) {
        return String.valueOf(turboAction(GET_PHONE_INFO, 0, cmd, key));
    }

    /**
     * Code 1000 with the scene text in the string slot.
     */
    public String notifySceneInfoToSystem(String sceneInfo) {
        return String.valueOf(turboAction(APP_INFO_NOTIFY, 0, 0, sceneInfo));
    }

    /**
     * Inner, not static, so each transaction reads mCallBack of the enclosing instance at that
     * moment.
     */
    private class BBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean ret = true;
            switch (code) {
                // Code 1 is TRANSACTION_CALL_BACK.
                case TRANSACTION_CALL_BACK:
                    // The int must be read before the Bundle because the sender writes them in
                    // that order; swapping the reads would misparse the parcel.
                    int cmd = data.readInt();
                    Bundle bundle = new Bundle();
                    bundle.readFromParcel(data);
                    if (mCallBack != null) {
                        mCallBack.onCallBack(cmd, bundle);
                    }
                    // Lets a caller that checks the reply for an exception see success.
                    reply.writeNoException();
                    break;
                default:
                    // Other codes go to Binder's default handling, and its boolean is returned
                    // unchanged.
                    ret = super.onTransact(code, data, reply, flags);
                    break;
            }
            return ret;
        }
    }


    // VAPT API START
    public int vapt_init_simple() {
        // Mode 1 in the cmd slot; vapt_init below sends mode 2.
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_INIT, 1, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Mode 2 in the cmd slot.
     */
    public int vapt_init() {
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_INIT, 2, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Type 521 with every other slot zero or null.
     */
    public int vapt_release() {
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_RELEASE, 0, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Sub-command 120. Any other result, including the Integer 0 failure fallback, gives null.
     */
    public ParcelFileDescriptor vapt_getAshmem() {
        Object obj = vaptTurboAction(VAPT_ACTION_FEATURE_REQUERY, 120, 0, null, null, null, null, null);
        if (obj instanceof ParcelFileDescriptor) {
            return (ParcelFileDescriptor) obj;
        }
        return null;
    }
    /**
     * Sub-command 121, with the sync flag in the tid slot and featureIds as tid_array. On failure
     * obj is Integer 0, so the result is "0". "" comes only from a null first result, whose
     * toString throws.
     */
    public String vapt_getAshmemConfig(int[] featureIds, boolean sync) {
        int is_sync = sync ? 1 : 0;
        Object obj =
                vaptTurboAction(VAPT_ACTION_FEATURE_REQUERY, 121, is_sync, null, featureIds, null, null, null);
        String jsonStr = "";
        try {
            jsonStr = obj.toString();
        } catch (Exception e) {
        }
        return jsonStr;
    }
    /**
     * Sub-command 130 with the period in the tid slot.
     */
    public int vapt_cpuGpuBaseMonitorPeriod(int periodMs) {
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_FEATURE_SET, 130, periodMs, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * The feature id is the command; 1 in the tid slot starts it, and vapt_stop sends 0.
     */
    public int vapt_start(int featureId) {
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_FEATURE_SET, featureId, 1, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }
    public int vapt_stop(int featureId) {
        int ret = 0;
        try{
            ret = (int) vaptTurboAction(VAPT_ACTION_FEATURE_SET, featureId, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The Integer 0 failure fallback fails the boolean cast, which is caught, so any failure reads
     * false.
     */
    public boolean vapt_isSupported() {
        boolean ret = false;
        try{
            ret = (boolean) vaptTurboAction(VAPT_ACTION_IS_SUPPORT, 0, 0, null, null, null, null, null);
        } catch (Exception e) {
        }
        return ret;
    }
    // VAPT API END

    /*******************
     * VTurboNetwork API
     ******************/
    public int registerVTurboNetworkEvents(Handler handler, int events) {
        // paramType names Handler and primitive int so reflection matches the (Handler, int)
        // signature; events is boxed into argus and unboxed by invoke. The proxy returns null on
        // its own failures, and the int cast of null throws, so the result is -1.
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            Class[] paramType = new Class[]{Handler.class, int.class};
            Object[] argus = new Object[]{handler, events};
            return (int) instance.invokeVTurboNetworkMethod("registerVTurboNetworkEvents", paramType, argus);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Same pattern with Handler only; -1 on any failure.
     */
    public int unregisterVTurboNetworkEvents(Handler handler) {
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            Class[] classes = new Class[]{Handler.class};
            Object[] params = new Object[]{handler};
            return (int) instance.invokeVTurboNetworkMethod("unregisterVTurboNetworkEvents", classes, params);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * An empty Class array makes the proxy look up the parameterless method and invoke it with no
     * arguments; failure leaves null.
     */
    public String getVTurboNetworkVersion() {
        String version = null;
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            version = (String) instance.invokeVTurboNetworkMethod("getVTurboNetworkVersion", new Class[0]);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * The Bundle getters below follow this same path and return null on failure.
     */
    public Bundle getVTurboNetworkQoEInfo() {
        Bundle qoeInfo = null;
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            qoeInfo = (Bundle) instance.invokeVTurboNetworkMethod("getVTurboNetworkQoEInfo", new Class[0]);
        } catch (Exception e) {
        }
        return qoeInfo;
    }

    public Bundle getVTurboNetworkSystemInfo() {
        Bundle systemInfo = null;
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            systemInfo = (Bundle) instance.invokeVTurboNetworkMethod("getVTurboNetworkSystemInfo", new Class[0]);
        } catch (Exception e) {
        }
        return systemInfo;
    }

    public Bundle getVTurboNetworkCarrierInfo() {
        Bundle carrierInfo = null;
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            carrierInfo = (Bundle) instance.invokeVTurboNetworkMethod("getVTurboNetworkCarrierInfo", new Class[0]);
        } catch (Exception e) {
        }
        return carrierInfo;
    }

    /**
     * return if current process is registered licensed for desired license(s)
     */
    public int checkVTurboNetworkAuthenticated(int licenseType) {
        // licenseType is passed as primitive int to match the lookup signature; -1 on failure.
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            Class[] paramType = new Class[]{int.class};
            Object[] params = new Object[]{licenseType};
            return (int) instance.invokeVTurboNetworkMethod("checkVTurboNetworkAuthenticated", paramType, params);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * return if current process's corresponding dual data subid should be used
     */
    public int getVTurboNetworkCurProcDualDataUsable() {
        // -1 on any failure, via the same null-to-int cast path.
        try {
            VturboNetworkProxy instance = VturboNetworkProxy.getInstance();
            return (int) instance.invokeVTurboNetworkMethod("getVTurboNetworkCurProcDualDataUsable", new Class[0]);
        } catch (Exception e) {
        }
        return -1;
    }
}
