/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here).
 * A FrameLayout holding the game's SurfaceView; UnitySendMessage logs what the game's scripts would
 * receive, with tag "Unity", as "obj.method(arg)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static boolean mTransLate = true;

    private final SurfaceView surfaceView;

    public UnityPlayer(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i("Unity", obj + "." + method + "(" + arg + ")");
    }
}
