/*
 * Stand-in for the UniSDK framework's game-facing SDK interface (outside code, not served).
 * Only the members this app calls.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GamerInterface {
    String getPropStr(String name);
    void setPropStr(String name, String value);
    int getPropInt(String name, int defaultValue);
    void setPropInt(String name, int value);
    boolean hasFeature(String name);
    String getChannel();
    /** Game to SDK: a JSON call with its "methodId". */
    void ntExtendFunc(String json);

    void handleOnCreate(Bundle savedInstanceState);
    void handleOnStart();
    void handleOnRestart();
    void handleOnResume();
    void handleOnPause();
    void handleOnStop();
    void handleOnNewIntent(Intent intent);
    void handleOnActivityResult(int requestCode, int resultCode, Intent data);
    void handleOnBackPressed();
    void handleOnConfigurationChanged(Configuration newConfig);
    void handleOnSaveInstanceState(Bundle outState);
    void handleOnWindowFocusChanged(boolean hasFocus);
    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
