/*
 * Stand-in for the UniSDK framework's game-facing SDK interface (outside code, not served).
 * Only the members this app calls.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GamerInterface {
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
