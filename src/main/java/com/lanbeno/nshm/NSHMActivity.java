/*
 * Main Unity activity that hosts the game SDK and forwards Android lifecycle events to it.
 * onCreate first copies a bundled boot-arguments asset into internal storage and checks a flag
 * file. It then runs Unity's setup, calls Rt.initRt and onProtocolFinish(0), and stores the SdkU3d
 * instance in sdkU3d. Most later overrides call super first, then the matching handleOn* method if
 * sdkU3d is set. A push client class, when present, is reached by reflection for new intents and
 * foreground state. When the activity finishes, the SDK instance is destroyed and the process
 * exits.
 */
package com.lanbeno.nshm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.uas.r.Rt;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class NSHMActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate; getAssetManager dereferences it, so calling that earlier throws
     * NullPointerException.
     */
    private static Activity instance = null;
    /**
     * Static, so it outlives activity recreation within the process. init clears it only after
     * handleOnStart and handleOnResume both return without a caught exception.
     */
    private static boolean isFirstInit = true;
    private static final String TAG = "NSHMActivity";
    private GamerInterface sdkU3d;

    /**
     * Called before super.onCreate. An existing file is kept as is, so a changed asset is not
     * copied again while that file remains.
     */
    private void copyBootData() {
        try {
            String filePath = getFilesDir() + "/.unity_internal_init_args";
            File file = new File(filePath);
            if (file.exists()) {
                return;
            }
            Log.d("nshm", "InitFile--> copy init boot data file to  [" + filePath + "]");
            // The file is created before the asset is opened; a missing asset removes it again.
            file.createNewFile();
            final OutputStream output = new FileOutputStream(file);
            InputStreamReader inputreader;
            try {
                inputreader = new InputStreamReader(getAssets().open("BootData/unity_internal_init_args"));
            } catch (Exception e) {
                Log.d("nshm", "no builtin init file");
                output.close();
                file.delete();
                return;
            }
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            // Copies line by line, writing each line as UTF-8 followed by the system line
            // separator. The output therefore ends with a separator even if the asset did not.
            while ((line = buffreader.readLine()) != null) {
                output.write(line.getBytes(StandardCharsets.UTF_8));
                output.write(System.getProperty("line.separator").getBytes());
            }
            buffreader.close();
            inputreader.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Runs once when the class is initialized; if the library is missing, class loading fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("androidmainruns");
    }

    public static AssetManager getAssetManager() {
        return instance.getAssets();
    }

    /**
     * Posts to the UI thread of UnityPlayer.currentActivity. SdkU3d.init runs on every call, but
     * start and resume are replayed only until one replay succeeds.
     */
    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkU3d.init();
                if (NSHMActivity.isFirstInit) {
                    try {
                        SdkU3d.getInst().handleOnStart();
                        SdkU3d.getInst().handleOnResume();
                        NSHMActivity.isFirstInit = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnBackPressed();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnConfigurationChanged(newConfig);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        copyBootData();
        try {
            // Only the file's presence matters. If getExternalFilesDir returns null, the empty
            // catch leaves mTransLate unchanged.
            if (new File(getExternalFilesDir("").getAbsolutePath() + "/noTranslate.bin").exists()) {
                UnityPlayer.mTransLate = false;
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        Rt.initRt(this);
        // Status 0 passes the check in onProtocolFinish, so the privacy call runs on every
        // creation.
        onProtocolFinish(0);
        instance = this;
        Log.e(TAG, "init SdkU3dearly");

        try {
            Log.e(TAG,"init SdkU3d");
            // If getInst throws, sdkU3d stays null and the forwarding overrides skip the SDK. If
            // handleOnCreate throws, sdkU3d is already set.
            this.sdkU3d = SdkU3d.getInst();
            this.sdkU3d.handleOnCreate(savedInstanceState);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"before init channel SDK");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭进程
        if (isFinishing()) {
            Log.i(TAG, "application onDestroy");
            SdkU3d.destroyInst();
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnNewIntent(intent);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // The static method is looked up by name so the push library can be absent;
            // ClassNotFoundException or any other failure is only logged.
            Class.forName("com.netease.pushclient.PushU3d").getMethod("handleOnNewIntent", Context.class, Intent.class).invoke(null, getApplicationContext(), intent);
            Log.d(TAG, "PushU3d Exist:true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnPause();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void onProtocolFinish(int status) {
        Log.e(TAG, "init SdkU3d finish1"+status);
        // Both 0 and 1 proceed; any other status does nothing.
        if (status == 1 || status == 0) {
            Log.e(TAG, "init SdkU3d finish2");
            try {
                Class[] klass = {Application.class};
                Class<?> sdk = Class.forName("com.excelliance.lbsdk.LebianSdk");
                Method setPrivacyChecked = sdk.getDeclaredMethod("setPrivacyChecked",klass);
                // invoke gets the Class object as its target and the Application as the one
                // argument matching the Application.class parameter.
                setPrivacyChecked.invoke(sdk,this.getApplication());
                Log.e(TAG,"init SdkU3d finish3");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult...requestCode=" + requestCode);
        // Unlike the other forwarding calls, this one has no try around it, so an exception from
        // the SDK propagates.
        if (this.sdkU3d != null) {
            this.sdkU3d.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        try {
            // Each requested permission is stored as false under its own name in this activity's
            // private preferences, whatever grantResults says. The SDK sees the result before this
            // step and super after it.
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            for (String permission : permissions) {
                editor.putBoolean(permission, false);
            }
            editor.apply();
        } catch (Exception e) {
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnRestart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnResume();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // Reports foreground state to the push client; onStop sends false through the same
            // reflective call.
            Class.forName("com.netease.pushclient.PushU3d").getMethod("setOnFront", boolean.class).invoke(null, true);
            Log.d(TAG, "setOnFront:true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnSaveInstanceState(outState);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnStart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnStop();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            Class.forName("com.netease.pushclient.PushU3d").getMethod("setOnFront", boolean.class).invoke(null, false);
            Log.d(TAG, "setOnFront:false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (this.sdkU3d != null) {
                this.sdkU3d.handleOnWindowFocusChanged(hasFocus);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
