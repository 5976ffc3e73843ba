/*
 * Tests loading dynamic shortcuts from a JSON file in the app's files directory and publishing
 * them through the platform shortcut service. load writes or deletes that file, starts the load
 * with a status listener and 2 as its last argument, then polls the main looper until a status
 * arrives. Statuses tell success, an empty list and a failed load apart, and a failed load leaves
 * a flag in shared preferences that a later successful load clears.
 */
package com.vivo.unionsdk.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.Looper;

import com.vivo.unionsdk.loader.ShortcutDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Collects each status the loader reports; JUnit makes a new test instance per test, so it
     * starts empty each time.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private void load(String json) throws Exception {
        File file = new File(ctx.getFilesDir(), ShortcutDataLoader.FILE_NAME);
        // null means a missing file, which the loader reports as a load failure.
        if (json == null) file.delete();
        else Files.write(file.toPath(), json.getBytes());
        new ShortcutManager(ctx).getDynamicShortcutsData(ctx, statuses::add, 2);
        // Up to 100 polls 20 ms apart, running main-looper messages each time, since the status
        // arrives asynchronously.
        for (int i = 0; i < 100 && statuses.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean loadMsgPending() {
        return ctx.getSharedPreferences(ShortcutManager.PREFS, 0).getBoolean(ShortcutManager.KEY_LOAD_MSG, false);
    }

    @Test
    public void loadedShortcutsAreSortedCappedAndPublished() throws Exception {
        // Orders 3, 1 and 2: publishing sorts by order and keeps two, so shop is not published but
        // is still kept in the cache preference.
        load("[{\"id\":\"shop\",\"title\":\"Shop\",\"order\":3},{\"id\":\"mail\",\"title\":\"Mail\",\"order\":1},"
                + "{\"id\":\"team\",\"title\":\"Team\",\"order\":2}]");
        assertEquals(List.of(ShortcutManager.STATUS_SUCCESS), statuses);
        List<ShortcutInfo> published = ctx.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, published.size());
        assertEquals("mail", published.get(0).getId());
        assertEquals("team", published.get(1).getId());
        assertEquals("vivounion://shortcut/mail", published.get(0).getIntent().getDataString());
        assertTrue(ctx.getSharedPreferences(ShortcutManager.PREFS, 0).getString("cache", "").contains("shop"));
    }

    @Test
    public void noDataAndFailuresReportTheirStatus() throws Exception {
        load("[]");
        assertEquals(List.of(ShortcutManager.STATUS_NO_DATA), statuses);
        statuses.clear();
        load(null);
        assertEquals(List.of(ShortcutManager.STATUS_LOAD_FAILED), statuses);
        assertTrue(loadMsgPending());
        statuses.clear();
        // A successful read after the failure clears the pending flag.
        load("[]");
        assertFalse(loadMsgPending());
    }
}
