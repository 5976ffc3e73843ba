/*
 * Checks that MouseAxisUtils broadcasts a lock-cursor action on resume and an unlock-cursor action
 * on pause, each carrying the app name, the package name and the activity's task id, and that a
 * null activity sends nothing.
 */
package com.netease.tc.CustomFunction;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MouseAxisUtilsTest {
    @Test
    public void lockAndUnlockBroadcastTheAppsTask() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MouseAxisUtils.ResumeMouseAxisMode(activity);
        MouseAxisUtils.PauseMouseAxisMode(activity);
        // The null call adds no broadcast, which is why exactly two are counted.
        MouseAxisUtils.ResumeMouseAxisMode(null);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("nemu.intent.action.MOUSE_INPUT_LOCK_CURSOR", sent.get(0).getAction());
        assertEquals("nemu.intent.action.MOUSE_INPUT_UNLOCK_CURSOR", sent.get(1).getAction());
        for (Intent intent : sent) {
            assertEquals("NSHM", intent.getStringExtra("appName"));
            assertEquals("com.lanbeno.nshm", intent.getStringExtra("packageName"));
            // The default of -1 makes a missing extra fail, unless the task id itself were -1.
            assertEquals(activity.getTaskId(), intent.getIntExtra("taskId", -1));
        }
    }
}
