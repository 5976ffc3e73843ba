/*
 * Stand-in for the UniSDK framework's SDK object (outside code, not served): the one instance behind
 * SdkU3d.getInst(). Each lifecycle call the host activity forwards is logged with tag "UniSDK".
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class SdkBase implements GamerInterface {
    static final String TAG = "UniSDK";

    private void log(String call) {
        Log.i(TAG, call);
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
