/*
 * Tests the video background player end to end: a real video file is made, the background layout
 * is added to the activity's view tree, then scaling and closing are checked. `ffmpeg` must be on
 * the PATH to write a one-second 320x180 clip. The wrapper is driven in a required order: info,
 * show, player init, texture id, load and texture update, then screen sizes. `Close` works off the
 * calling thread, so the test polls until both playback and the layout are gone.
 */
package com.netease.NewPlayer;

import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewCCWrapperBackGroundTest {
    @Test
    public void backgroundLayoutIsAddedFittedAndClosed() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Without an explicit focus the shadow activity reports no focused view, and the root
        // lookup below would fail.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        String video = new File(Files.createTempDirectory("player").toFile(), "wide.mp4").getPath();
        // Exit code 0 shows that `ffmpeg` wrote the file; `inheritIO` sends its errors to the test
        // output.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x180:rate=10:duration=1", "-pix_fmt", "yuv420p", video).inheritIO().start().waitFor());
        // The root is taken as the grandparent of the focused view; the layout is expected to be
        // its last child.
        ViewGroup root = (ViewGroup) UnityPlayer.currentActivity.getCurrentFocus().getParent().getParent();

        NewCCWrapperBackGround w = new NewCCWrapperBackGround();
        w.SetInfo(video, "", "", 0, "", "", "", false, "", false, false, true);
        w.ShowPlayerBackGround(null, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof NewVideoFrameLayout);
        w.SetVideoViewTop(false);
        shadowOf(Looper.getMainLooper()).idle();

        w.InitPlayer();                                 // the player is made before its texture
        w.SetSurfaceTextureID(7);
        w.Load();                                       // 320x180: aspect 1.778
        w.UpdateVideoTexture();
        w.SetScreenSize(1080, 1080);
        // 320/180 ≈ 1.778. On a 1080x1080 screen the scale is 180/320 = 0.5625 on one axis and 1
        // on the other; the offset (1 − 0.5625)/2 = 0.21875 centres it.
        assertArrayEquals(new float[]{0.5625f, 1f, 0.21875f, 0f}, w.GetScaleAndOffset(), 1e-5f);
        w.SetScreenSize(2400, 1080);
        // On 2400x1080 the screen ratio is ≈ 2.222, so 1.778/2.222 = 0.8 and the offset is (1 −
        // 0.8)/2 = 0.1.
        assertArrayEquals(new float[]{1f, 0.8f, 0f, 0.1f}, w.GetScaleAndOffset(), 1e-5f);
        // A scale function passed in replaces the computed values, here with {2, 2, 0, 0}.
        w.ShowPlayerBackGround((width, height) -> new float[]{2, 2, 0, 0}, true);
        assertArrayEquals(new float[]{2, 2, 0, 0}, w.GetScaleAndOffset(), 0);

        w.Close();                                      // the GL thread destroys the player
        // Polls for up to 100 × 20 ms, draining the main looper each time, because the player is
        // torn down on another thread.
        for (int i = 0; i < 100 && w.IsPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(w.IsPlaying());
        for (int i = 0; i < 100 && root.getChildAt(root.getChildCount() - 1) instanceof NewVideoFrameLayout; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof NewVideoFrameLayout);
    }
}
