/*
 * Returns the directory holding the app's native libraries for the current Unity activity,
 * choosing the source by SDK level.
 */
package com.netease;

import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class UpdateUtils {
    public static String GetLibraryDirectory()
    {
        int sdk = Build.VERSION.SDK_INT;
        // Gingerbread and later use nativeLibraryDir; older versions build a lib path under the
        // app data directory, such as /data/data/com.example.game/lib.
        if (sdk >= Build.VERSION_CODES.GINGERBREAD)
        {
            return UnityPlayer.currentActivity.getApplicationInfo().nativeLibraryDir;

        }
        else if (sdk >= Build.VERSION_CODES.DONUT)
            return UnityPlayer.currentActivity.getApplicationInfo().dataDir + "/lib";
        else
            return "/data/data/" + UnityPlayer.currentActivity.getPackageName() + "/lib";

    }
}
