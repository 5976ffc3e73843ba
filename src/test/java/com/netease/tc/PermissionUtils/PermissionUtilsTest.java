/*
 * Tests PermissionUtils, which requests runtime permissions through a fragment tagged
 * "permissionFragment". It reports each permission back with its name and grant result, and marks
 * it as asked so that HasFirstGetPermission turns false. Robolectric shows the system request as
 * an activity started for result, and the test answers it with receiveResult. The last test covers
 * the plain permission queries and the app-details settings intent.
 */
package com.netease.tc.PermissionUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void requestReportsEachPermissionAndMarksItAsked() {
        List<String> results = new ArrayList<>();
        // A permission never requested still counts as a first request.
        assertTrue(PermissionUtils.HasFirstGetPermission(activity, CAMERA));
        PermissionUtils.RequestUserPermissions(activity, new String[]{CAMERA, AUDIO},
                (name, granted) -> results.add(name + "=" + granted));
        // Idling lets the fragment be added and start the request.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[]{CAMERA, AUDIO}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // The answer uses the system's layout: names and results in matching order.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA, AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets the raw PackageManager constants, 0 for granted and -1 for denied, in
        // request order.
        assertEquals(List.of(CAMERA + "=0", AUDIO + "=-1"), results);
        // Both permissions are marked as asked, including the denied one.
        assertFalse(PermissionUtils.HasFirstGetPermission(activity, CAMERA));
        assertFalse(PermissionUtils.HasFirstGetPermission(activity, AUDIO));
        // The fragment removes itself after it delivers the results.
        assertNull(activity.getFragmentManager().findFragmentByTag("permissionFragment"));
    }

    @Test
    public void aResultAfterTheActivityIsRecreatedReachesTheCaller() {
        // A controller of its own lets this test recreate the activity.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<String> results = new ArrayList<>();
        PermissionUtils.RequestUserPermissions(controller.get(), new String[]{CAMERA},
                (name, granted) -> results.add(name + "=" + granted));
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        Activity recreated = controller.recreate().get();     // e.g. the device is rotated
        // Recreation does not start the request a second time.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        // The result reaches the callback given before recreation, so the pending request outlives
        // the activity instance that started it.
        shadowOf(recreated).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CAMERA + "=0"), results);
    }

    @Test
    public void permissionQueriesAndSettings() {
        assertFalse(PermissionUtils.HasUserAuthorizedPermission(activity, CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionUtils.HasUserAuthorizedPermission(activity, CAMERA));
        // A null activity yields false rather than an exception.
        assertFalse(PermissionUtils.HasUserAuthorizedPermission(null, CAMERA));
        assertFalse(PermissionUtils.ShouldShowRequestPermissionRationale(activity, CAMERA));
        // The target API comes from the application's targetSdkVersion.
        assertEquals(activity.getApplicationInfo().targetSdkVersion, PermissionUtils.GetTargetApi(activity));
        assertFalse(PermissionUtils.IsDefaultStorage());

        PermissionUtils.ShowAppDetailSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent points at this app through a package: URI.
        assertEquals(Uri.parse("package:com.lanbeno.nshm"), settings.getData());
    }
}
