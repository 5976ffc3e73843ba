/*
 * Tests FileProviderUtils, which starts a document picker from a fragment tagged
 * "fileProviderFragment". It reports the picked URIs to Unity as a JSON array through
 * GetDataFromCloudListSuccess, or reports GetDataFromCloudListFailed(null) on cancel or when no
 * activity can be started. Launch finishes its work on the main looper, so tests idle the looper
 * before they look for the fragment or the result. The nested provider serves files from a temp
 * folder so that CopyFile and DeleteFile can be run on content URIs.
 */
package com.netease.tc.FileProvider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilsTest {
    private static final String PICK = "android.intent.action.OPEN_DOCUMENT";
    private Activity activity;

    /** A document provider of another app: files under its own folder, granted for reading only. */
    public static class DocumentsProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test must set root
         * before registering it.
         */
        static File root;
        static final List<Uri> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(root, uri.getLastPathSegment());
            if (!file.exists()) throw new FileNotFoundException(uri.toString());
            // Only mode "r" is allowed, so CopyFile must open its source read-only or get a
            // SecurityException.
            if (!mode.equals("r")) throw new SecurityException("read-only grant");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Records the URI and reports one row removed, without touching the file.
         */
        @Override public int delete(Uri uri, String s, String[] a) { deleted.add(uri); return 1; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static boolean unityGot(String message) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(message));
    }

    /**
     * Asserts that the fragment exists and hands back the started intent, so that tests can feed a
     * result to it.
     */
    private ShadowActivity.IntentForResult launch() {
        FileProviderUtils.Launch(PICK, "com.other", "com.other.Picker");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fileProviderFragment"));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void pickedUrisReachUnityAndTheFragmentLeaves() {
        ShadowActivity.IntentForResult started = launch();
        assertEquals(PICK, started.intent.getAction());
        Intent result = new Intent();
        // The result carries two URIs in ClipData, and the success message is expected to list
        // both in order, with slashes escaped as org.json writes them.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/a.txt"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/b.txt")));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityGot("FileProviderObject.GetDataFromCloudListSuccess([\"content:\\/\\/docs\\/a.txt\",\"content:\\/\\/docs\\/b.txt\"])"));
        // The fragment removes itself once the result is handled.
        assertNull(activity.getFragmentManager().findFragmentByTag("fileProviderFragment"));
    }

    @Test
    public void noDataAndStartFailureReportFailed() {
        // A canceled result with null data is reported as a failure.
        shadowOf(activity).receiveResult(launch().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityGot("FileProviderObject.GetDataFromCloudListFailed(null)"));
        assertNull(activity.getFragmentManager().findFragmentByTag("fileProviderFragment"));

        // Clearing the log keeps the earlier failure message from satisfying the next check.
        ShadowLog.clear();
        shadowOf(activity.getApplication()).checkActivities(true);     // no app handles the action
        // Launch is called directly because the launch helper would assert a started activity,
        // which cannot happen here.
        FileProviderUtils.Launch(PICK, "com.other", "com.other.Picker");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityGot("FileProviderObject.GetDataFromCloudListFailed(null)"));
    }

    @Test
    public void copyAndDeleteContentAndCheckInstalledApps() throws Exception {
        DocumentsProvider.root = Files.createTempDirectory("docs").toFile();
        Files.write(new File(DocumentsProvider.root, "a.txt").toPath(), "picked".getBytes());
        Robolectric.setupContentProvider(DocumentsProvider.class, "docs");
        // The target's parent folders do not exist yet, so CopyFile has to create them.
        File target = new File(activity.getFilesDir(), "in/deep/a.txt");
        assertTrue(FileProviderUtils.CopyFile("content://docs/a.txt", target.getPath()));
        assertEquals("picked", new String(Files.readAllBytes(target.toPath())));
        // A missing source makes the provider throw FileNotFoundException, which CopyFile turns
        // into false.
        assertFalse(FileProviderUtils.CopyFile("content://docs/missing.txt", target.getPath()));
        assertTrue(FileProviderUtils.DeleteFile("content://docs/a.txt"));
        assertEquals(Uri.parse("content://docs/a.txt"), DocumentsProvider.deleted.get(0));

        // The app's own package counts as installed, and an unknown one does not.
        assertTrue(FileProviderUtils.CheckAppInstaled("com.lanbeno.nshm"));
        assertFalse(FileProviderUtils.CheckAppInstaled("com.not.there"));
    }
}
