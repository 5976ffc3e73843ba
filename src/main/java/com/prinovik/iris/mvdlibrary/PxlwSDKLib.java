package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

/**
 * Platform helpers of the Iris SDK. Loading this class loads the native library that holds
 * RenderAMClient's native methods.
 */
public class PxlwSDKLib {
    private static final String TAG = "PxlwSDKLib";

    static {
        System.loadLibrary("pxlwiris");
    }

    /**
     * The game's activity: the static currentActivity of the class named by
     * RenderAMClient.mUnityPlayerClassName, or null when it cannot be read.
     */
    public static Activity getActivity() {
        try {
            Class<?> player = Class.forName(RenderAMClient.mUnityPlayerClassName);
            return (Activity) player.getField("currentActivity").get(null);
        } catch (Exception e) {
            Log.e(TAG, "getActivity: " + e);
            return null;
        }
    }

    /**
     * A system property's value, or null when it cannot be read.
     */
    public static String getSystemProperty(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The display's physical size in pixels, in the display's natural orientation.
     */
    public static Point getPhysicalScreenSize(Activity activity) {
        Display.Mode mode = activity.getWindowManager().getDefaultDisplay().getMode();
        return new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight());
    }
}
