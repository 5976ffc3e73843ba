/*
 * Puts a full-size GLSurfaceView behind the Unity view so a VideoRender can draw the background
 * video every frame, and takes it down again. ShowFragment, HideFragment and BringToTop each post
 * their work to the UI thread and lock on this object, so only one of them changes glView and
 * render at a time. A null glView means nothing is shown. Subclasses pick the GLES version and the
 * renderer through glVersion and createRender, which ShowFragment calls when it builds the view.
 */
package com.netease.Player;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.l10.cc.CCWrapperBackGround;
import com.unity3d.player.UnityPlayer;

/**
 * Shows a background player: a GL view added behind the Unity view, whose renderer draws the
 * player's texture each frame.
 */
public class VideoFrameUtils {
    /**
     * Non-null only while the view is shown; every method checks it first.
     */
    private GLSurfaceView glView;
    private VideoRender render;

    protected int glVersion() {
        return 2;
    }

    protected VideoRender createRender(boolean glVersionOn, CCWrapperBackGround wrapper, VideoRender.OnVideoUpdate onVideoUpdate) {
        return new VideoRender(glVersionOn, wrapper, onVideoUpdate);
    }

    /**
     * Assumes the focused view is the Unity surface inside a UnityPlayer inside a FrameLayout, as
     * NewVideoFrameUtils does. Shown once; later calls do nothing until HideFragment.
     */
    public void ShowFragment(final boolean glVersionOn, final CCWrapperBackGround wrapper, final boolean isBackGroundTop,
                             final VideoRender.OnVideoUpdate onVideoUpdate) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoFrameUtils.this) {
                    // A second ShowFragment before HideFragment returns here and keeps the first
                    // renderer.
                    if (glView != null) return;
                    View unityView = activity.getCurrentFocus();
                    // Needs a focused view; two parents up from it is the FrameLayout that holds
                    // the UnityPlayer.
                    FrameLayout layout = (FrameLayout) unityView.getParent().getParent();
                    render = createRender(glVersionOn, wrapper, onVideoUpdate);
                    glView = new GLSurfaceView(activity);
                    // GLSurfaceView requires the client version to be set before setRenderer.
                    glView.setEGLContextClientVersion(glVersion());
                    glView.setRenderer(render);
                    glView.setZOrderMediaOverlay(isBackGroundTop);
                    // Index 0 makes it the layout's first child, so it is drawn beneath the Unity
                    // view.
                    layout.addView(glView, 0, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    /**
     * Releases the renderer on the GL thread and removes the view.
     */
    public void HideFragment() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoFrameUtils.this) {
                    if (glView == null) return;
                    // Kept in a local because render is nulled below, before the queued event
                    // runs.
                    final VideoRender released = render;
                    // The texture and program belong to the GL thread's context, so they are freed
                    // there.
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            released.release();
                        }
                    });
                    ((FrameLayout) glView.getParent()).removeView(glView);
                    glView = null;
                    render = null;
                }
            }
        });
    }

    public void BringToTop() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoFrameUtils.this) {
                    if (glView == null) return;
                    // Moves the GL surface above the window's own surface as well as to the front
                    // of its siblings.
                    glView.setZOrderOnTop(true);
                    glView.bringToFront();
                }
            }
        });
    }
}
