/*
 * Tests the launch of the game's main activity: a boot-args file is copied into internal storage,
 * the UniSDK starts, and a marker file can turn translation off. `UnityPlayer.mTransLate` is
 * static and is reset before each test, because one test sets it to false. Calls to
 * `NSHMActivity.init()` are checked after the main looper is drained, since the lifecycle messages
 * they lead to are read from the "UniSDK" log. The file written at `bootFile` is reused within one
 * test to show that a second launch does not overwrite it.
 */
package com.lanbeno.nshm;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NSHMActivityTest {
    private File bootFile;

    @Before
    public void setUp() {
        // Reset on every run, because `noTranslateFileTurnsTranslationOff` leaves the static flag
        // false.
        UnityPlayer.mTransLate = true;
        bootFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".unity_internal_init_args");
    }

    @Test
    public void launchCopiesBootDataOnceAndStartsTheSdk() throws Exception {
        NSHMActivity activity = Robolectric.buildActivity(NSHMActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        // The first launch writes the boot args followed by the platform line separator.
        assertEquals("unity-boot-args" + System.lineSeparator(), new String(Files.readAllBytes(bootFile.toPath())));
        assertTrue(ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.msg.startsWith("Rt.initRt")));
        assertTrue(ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.msg.equals("handleOnCreate")));

        // The game's first init starts and resumes the SDK once; later ones only init it.
        ShadowLog.clear();
        // Two calls in a row: only the first is expected to add `handleOnStart` and
        // `handleOnResume` after its `SdkU3d.init`.
        NSHMActivity.init();
        NSHMActivity.init();
        // Drains the main looper so all logging from both inits has happened before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SdkU3d.init", "handleOnStart", "handleOnResume", "SdkU3d.init"),
                ShadowLog.getLogsForTag("UniSDK").stream().map(l -> l.msg).collect(Collectors.toList()));

        // Replaces the copied file with other content. The launch below must leave it as "kept",
        // which shows the copy happens only when the file is absent.
        try (FileWriter w = new FileWriter(bootFile)) {
            w.write("kept");
        }
        Robolectric.buildActivity(NSHMActivity.class).setup();
        assertEquals("kept", new String(Files.readAllBytes(bootFile.toPath())));
        assertTrue(UnityPlayer.mTransLate);
    }

    @Test
    public void noTranslateFileTurnsTranslationOff() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("");
        // The marker `noTranslate.bin` in the app's external files dir is enough; `create()` alone
        // must switch the static flag off.
        assertTrue(new File(dir, "noTranslate.bin").createNewFile());
        Robolectric.buildActivity(NSHMActivity.class).create();
        assertFalse(UnityPlayer.mTransLate);
    }

    @Test
    public void permissionResultsAreStoredAsFalseAndForwarded() {
        NSHMActivity activity = Robolectric.buildActivity(NSHMActivity.class).setup().get();
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // Both grant results are 0 (`PERMISSION_GRANTED`), yet each permission is expected in the
        // activity's preferences with the value false.
        activity.onRequestPermissionsResult(7, permissions, new int[]{0, 0});
        SharedPreferences prefs = activity.getPreferences(0);
        for (String p : permissions) {
            assertTrue(prefs.contains(p));
            assertFalse(prefs.getBoolean(p, true));
        }
        // The result is also forwarded to the SDK and logged at INFO level, with the request code
        // 7 and the permission array.
        assertTrue(ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.type == Log.INFO
                && l.msg.startsWith("handleOnRequestPermissionsResult 7 [android.permission.CAMERA")));
    }
}
