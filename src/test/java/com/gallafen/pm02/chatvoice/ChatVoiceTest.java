/*
 * Tests two paths that carry voice-chat and lifecycle events from Android-side SDK objects to the
 * game, checked through the messages logged under the "Unity" tag. The first test configures the
 * voice SDK, then feeds results straight into the manager's callback and compares the
 * `GameManager.` messages it produces, in order. The second test resets a lifecycle singleton and
 * rebuilds the SDK. It then drives a game activity from create to destroy and compares the JSON
 * passed to `UniSdkCallback.ExtendFuncCall`. The shadow log is the state both tests read, so the
 * second test clears it before the events it counts.
 */
package com.gallafen.pm02.chatvoice;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.modules.applicationlifecycle.LifecycleCallback;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {
    /**
     * Returns, in logged order, the messages under the "Unity" tag that start with `prefix`; other
     * tags and other messages are dropped.
     */
    private static List<String> unity(String prefix) {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.toList());
    }

    @Test
    public void voiceSdkIsConfiguredOnceAndResultsReachUnity() {
        // A started activity must exist before the voice SDK is configured, and it is the context
        // passed to `NgVoiceManager.getInstance`.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ChatVoiceActivity.getInstance().initNtVoiceSDK();
        NgVoiceManager manager = NgVoiceManager.getInstance(activity);
        // A second init must reuse the manager fetched above, not replace it, which the
        // `assertSame` below checks.
        ChatVoiceActivity.getInstance().initNtVoiceSDK();
        assertSame(manager, ChatVoiceActivity.mVoiceManager);
        assertEquals("YOUR_VOICE_UID", manager.getVoiceSettings().uid);
        assertEquals(60000, manager.getVoiceSettings().maxDuration);

        // Each callback below yields exactly one Unity message, and the list comparison also fixes
        // their order.
        NgVoiceCallback callback = manager.getCallback();
        // Success gives status 0; fileName is the last path segment ("a.amr"); duration prints
        // with six decimals (2.5 becomes "2.500000"); the full path follows the colon.
        callback.onRecordFinish(true, "/voice/a.amr", 2.5f, null);
        // The "short_time" error maps to status 2, and "create_file_error" on the next line maps
        // to 3; a path without a slash, such as "c.amr", is its own file name.
        callback.onRecordFinish(false, "/voice/b.amr", 0.5f, "short_time");
        callback.onRecordFinish(false, "c.amr", 0f, "create_file_error");
        // An error text with no mapping of its own, here "mic_busy", falls to status 99.
        callback.onRecordFinish(false, "/voice/d.amr", 0f, "mic_busy");
        callback.onPlaybackFinish(false);
        // A failed upload is expected as status 3 with an empty key, although a key was passed in;
        // on the download success the file name comes from the local path and the key is the
        // remote one.
        callback.onUploadFinish(false, "/voice/a.amr", "remote-key");
        callback.onDownloadFinish(true, "remote-key", "/cache/a.amr");
        callback.onTranslateFinish("0", "hello");
        assertEquals(List.of(
                "GameManager.onRecordFinished(status=0|fileName=a.amr|duration=2.500000:/voice/a.amr)",
                "GameManager.onRecordFinished(status=2|fileName=b.amr|duration=0.500000:/voice/b.amr)",
                "GameManager.onRecordFinished(status=3|fileName=c.amr|duration=0.000000:c.amr)",
                "GameManager.onRecordFinished(status=99|fileName=d.amr|duration=0.000000:/voice/d.amr)",
                "GameManager.onPlayFinished(status=99|fileName={0})",
                "GameManager.onUploadFinished(status=3|fileName=a.amr|key=)",
                "GameManager.onDownloadFinished(status=0|fileName=a.amr|key=remote-key)",
                "GameManager.onTranslateFinished(status=0|message=hello|key=0)"), unity("GameManager."));
    }

    @Test
    public void lifecycleEventsReachTheGameThroughTheSdk() throws Exception {
        // Clearing the static `mInstance` makes the callback module behave as in a new process, so
        // the SDK below registers a fresh instance.
        Field shared = LifecycleCallback.class.getDeclaredField("mInstance");    // a fresh process
        shared.setAccessible(true);
        shared.set(null, null);
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        SdkU3d.destroyInst();
        // Destroying the `SdkU3d` instance and then calling `SdkMgr.getInst()` makes the SDK
        // create the lifecycle module itself.
        SdkMgr.getInst();                                                         // the SDK creates the module
        // Drops the events from the bootstrap activity above, so only `GameActivity`'s events are
        // compared.
        ShadowLog.clear();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        controller.pause().stop().destroy();
        assertEquals(List.of(
                "{\"methodId\":\"activityLifecycle\",\"status\":1,\"activityName\":\"GameActivity\"}",
                "{\"methodId\":\"applicationForeground\",\"isForeground\":true}",
                "{\"methodId\":\"activityLifecycle\",\"status\":2,\"activityName\":\"GameActivity\"}",
                "{\"methodId\":\"activityLifecycle\",\"status\":5,\"activityName\":\"GameActivity\"}",
                "{\"methodId\":\"activityLifecycle\",\"status\":6,\"activityName\":\"GameActivity\"}",
                "{\"methodId\":\"applicationForeground\",\"isForeground\":false}",
                "{\"methodId\":\"activityLifecycle\",\"status\":3,\"activityName\":\"GameActivity\"}",
                "{\"methodId\":\"activityLifecycle\",\"status\":4,\"activityName\":\"GameActivity\"}"),
                unity("UniSdkCallback.ExtendFuncCall(").stream()
                        .map(m -> m.substring("UniSdkCallback.ExtendFuncCall(".length(), m.length() - 1))
                        .filter(m -> !m.contains("\"status\":7")).collect(Collectors.toList()));
    }

    /**
     * A distinct subclass, so "activityName" in the events names this activity and not the
     * bootstrap one.
     */
    public static class GameActivity extends UnityPlayerActivity {}
}
