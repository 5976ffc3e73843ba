/*
 * Stand-in for the UniSDK framework's SDK object (outside code, not served): the one instance behind
 * SdkU3d.getInst() and SdkMgr.getInst(). It keeps string properties (ints and features are read from
 * them; a feature is on when its property is 1), dispatches game calls (ntExtendFunc) by methodId to
 * ExtendFuncManager, sends SDK calls to the game (extendFuncCall) through UnityPlayer.UnitySendMessage
 * to "UniSdkCallback.ExtendFuncCall", keeps client logs and the outcome of the login's real-name step,
 * and creates the application lifecycle module. Each call is logged with tag "UniSDK".
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.modules.applicationlifecycle.ApplicationLifecycleModule;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkBase implements GamerInterface {
    static final String TAG = "UniSDK";

    protected final Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    public final List<String> clientLogs = new ArrayList<>();
    public final ApplicationLifecycleModule lifecycleModule;
    /** The code the login's real-name step ended with; null while it has not ended. */
    public Integer realNameDoneCode;
    public String sauthLoginJson;

    public SdkBase(Context context) {
        myCtx = context;
        lifecycleModule = new ApplicationLifecycleModule(context, this);
    }

    private void log(String call) {
        Log.i(TAG, call);
    }

    @Override public synchronized String getPropStr(String name) { return props.get(name); }
    @Override public synchronized void setPropStr(String name, String value) { props.put(name, value); }
    @Override public void setPropInt(String name, int value) { setPropStr(name, String.valueOf(value)); }

    @Override
    public int getPropInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getPropStr(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override public boolean hasFeature(String name) { return getPropInt(name, 0) == 1; }
    @Override public String getChannel() { return getPropStr("CHANNEL"); }

    @Override
    public void ntExtendFunc(String json) {
        log("ntExtendFunc " + json);
        try {
            JSONObject call = new JSONObject(json);
            if (!ExtendFuncManager.getInstance().extendFunc(call.optString("methodId"), call, this, myCtx)) {
                log("ntExtendFunc: no handler for " + call.optString("methodId"));
            }
        } catch (Exception e) {
            log("ntExtendFunc: bad json " + e);
        }
    }

    /** SDK to game. */
    public void extendFuncCall(String json) {
        UnityPlayer.UnitySendMessage("UniSdkCallback", "ExtendFuncCall", json);
    }

    public void saveClientLog(String tag, String log) {
        clientLogs.add(log);
        log("saveClientLog " + log);
    }

    public void jfCheckRealNameDone(int code) {
        realNameDoneCode = code;
        log("jfCheckRealNameDone " + code);
    }

    public void setBackSauthLoginJson(String json) {
        sauthLoginJson = json;
    }

    /** Marks the user as signed in with the sauth answer. */
    public void setLoginSauthInfo() {
        setPropInt("LOGIN_STAT", 1);
    }

    /** The real-name service is a sign-in service and not rebuilt: the step ends at once. */
    public void checkRealName(int requestCode) {
        log("checkRealName " + requestCode);
        jfCheckRealNameDone(requestCode);
    }

    @Override public void handleOnCreate(Bundle savedInstanceState) { log("handleOnCreate"); }
    @Override public void handleOnStart() { log("handleOnStart"); }
    @Override public void handleOnRestart() { log("handleOnRestart"); }
    @Override public void handleOnResume() { log("handleOnResume"); }
    @Override public void handleOnPause() { log("handleOnPause"); }
    @Override public void handleOnStop() { log("handleOnStop"); }
    @Override public void handleOnNewIntent(Intent intent) { log("handleOnNewIntent " + intent); }
    @Override public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleOnActivityResult " + requestCode + " " + resultCode);
    }
    @Override public void handleOnBackPressed() { log("handleOnBackPressed"); }
    @Override public void handleOnConfigurationChanged(Configuration newConfig) { log("handleOnConfigurationChanged"); }
    @Override public void handleOnSaveInstanceState(Bundle outState) { log("handleOnSaveInstanceState"); }
    @Override public void handleOnWindowFocusChanged(boolean hasFocus) { log("handleOnWindowFocusChanged " + hasFocus); }
    @Override public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("handleOnRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
