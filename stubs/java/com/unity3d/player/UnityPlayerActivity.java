/*
 * Stand-in for the Unity engine's host activity (the engine is not rebuilt here).
 * Holds a UnityPlayer view, whose SurfaceView takes focus, inside a FrameLayout, and sets
 * UnityPlayer.currentActivity in onCreate, as the engine does before the game's scripts call in.
 * getSystemService("render_accelerating") answers with the render-acceleration stand-in, a vendor
 * service that Robolectric does not know.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.renderacc.RenderAcceleratingManager;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    private static RenderAcceleratingManager renderAccelerating;

    @Override
    public Object getSystemService(String name) {
        if ("render_accelerating".equals(name)) {
            synchronized (UnityPlayerActivity.class) {
                if (renderAccelerating == null) renderAccelerating = new RenderAcceleratingManager();
                return renderAccelerating;
            }
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(mUnityPlayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mUnityPlayer.getSurfaceView().requestFocus();
    }

    /** Makes the game's surface see-through (or opaque again) so views behind it show. */
    public void SetSurfaceViewTransparent(boolean transparent) {
        Log.i("Unity", "SetSurfaceViewTransparent(" + transparent + ")");
        mUnityPlayer.getSurfaceView().setZOrderOnTop(transparent);
        mUnityPlayer.getSurfaceView().getHolder().setFormat(
                transparent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }
}
