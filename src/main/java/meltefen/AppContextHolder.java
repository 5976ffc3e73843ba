package meltefen;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The application context, taken from the Unity activity.
 */
public class AppContextHolder {
    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }
}
