/*
 * Places the video layout in the Unity activity's view tree and manages it. Each view change
 * except HideFragment is posted to the UI thread, and each holds the write lock that guards
 * videoFrameLayout. ShowFragment inserts the layout once and remembers Unity's view.
 * SetVideoViewTop reorders the video surface against Unity's surface. HideFragment destroys the GL
 * player but leaves the layout attached, and DestroyAllResFinish later detaches it.
 */
package com.netease.NewPlayer;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NewVideoFrameUtils {
   private NewVideoFrameLayout videoFrameLayout = null;
    /**
     * Holds this instance so the Runnable in ShowFragment can pass it to the layout.
     */
    private NewVideoFrameUtils videoFrameUtils;
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock readLock = rwl.readLock();
    private Lock writeLock = rwl.writeLock();



    public void DestroyAllResFinish()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                writeLock.lock();
                if (videoFrameLayout!=null)
                {
                    // Clearing the field after removal lets a later ShowFragment build a new
                    // layout.
                    ViewGroup vg = (ViewGroup)videoFrameLayout.getParent();
                    vg.removeView(videoFrameLayout);
                    videoFrameLayout = null;
                }
                writeLock.unlock();

            }
        });
    }
    public void BringToTop()
    {
        if (videoFrameLayout!=null)
        {
            videoFrameLayout.bringToFront();
        }
    }
    public void HideFragment()
    {
          // This runs on the caller's thread, and the renderer teardown it triggers is itself
          // queued on the GL thread.
          writeLock.lock();

            if (videoFrameLayout!=null)
            {

                videoFrameLayout.DestroyCCPlayer();
            }
         writeLock.unlock();


    }
    /**
     * The focused view captured by ShowFragment, cast to SurfaceView. It is used only to lift
     * Unity's surface when the video is lowered.
     */
    SurfaceView unityView = null;
    public void SetVideoViewTop (boolean isBackgroundTop)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                writeLock.lock();
                // True raises the video surface. False lowers it and puts Unity's surface on top
                // as a media overlay.
                if (isBackgroundTop)
                {
                    if (videoFrameLayout!=null)
                    {
                        videoFrameLayout.SetVideoViewTop(isBackgroundTop);
                    }
                }else {
                    if (videoFrameLayout!=null)
                    {
                        videoFrameLayout.SetVideoViewTop(false);
                    }
                    if (unityView!=null)
                    {
                        unityView.setZOrderOnTop(true);
                        unityView.setZOrderMediaOverlay(true);
                    }
                }

                writeLock.unlock();
            }

        });
    }

    public void ShowFragment(final boolean isVersionGreaterKat,
                           final NewCCWrapperBackGround wrapper, final boolean isBackGroundTop) {

        videoFrameUtils = this;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                writeLock.lock();
                if (videoFrameLayout==null) {
                    // The focused view must be Unity's view, whose parent is the UnityPlayer and
                    // whose grandparent is a FrameLayout. Otherwise a cast or null access throws
                    // on the UI thread.
                    View unityPlayerView = UnityPlayer.currentActivity.getCurrentFocus();
                    UnityPlayer parentPlayerView = (UnityPlayer) unityPlayerView.getParent();
                    FrameLayout layout = (FrameLayout) parentPlayerView.getParent();
                    videoFrameLayout = new NewVideoFrameLayout(isVersionGreaterKat,
                            UnityPlayer.currentActivity ,isBackGroundTop, wrapper,videoFrameUtils);
                    // The layout is added full size at index 0, and bringToFront then moves it to
                    // the last child slot.
                    layout.addView(videoFrameLayout, 0, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    videoFrameLayout.bringToFront();
                    unityView =(SurfaceView) unityPlayerView;
                }

                writeLock.unlock();
            }
        });
    }
}
