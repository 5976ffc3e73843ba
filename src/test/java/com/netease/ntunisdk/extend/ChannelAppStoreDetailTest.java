/*
 * Checks two ntExtendFunc methods that link the CHANNEL property to an app-store activity on the
 * device: one reports whether the channel's store can show the details page, and the other opens
 * that page. Results reach the game as "Unity"-tagged log lines that begin with
 * UniSdkCallback.ExtendFuncCall(, which lastCallToGame scans. installStore makes one VIEW URI
 * resolvable through Robolectric's package manager.
 */
package com.netease.ntunisdk.extend;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelAppStoreDetailTest {
    private GamerInterface sdk;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkU3d.destroyInst();
        sdk = SdkMgr.getInst();
    }

    /**
     * Returns the newest matching message, or null if no callback was logged.
     */
    private String lastCallToGame() {
        ShadowLog.LogItem last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UniSdkCallback.ExtendFuncCall(")) last = item;
        }
        return last == null ? null : last.msg;
    }

    /**
     * The resolve entry matches only a VIEW intent with exactly this URI, so the channel code must
     * build that same intent for its check to find the store.
     */
    private void installStore(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.huawei.appmarket";
        info.activityInfo.name = "Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void hasAppStoreAnswersByChannelAndInstalledStore() {
        sdk.setPropStr("CHANNEL", "huawei");
        sdk.ntExtendFunc("{\"methodId\":\"hasAppStoreOfChannel\"}");
        // Before any store is registered, the check answers false.
        assertTrue(lastCallToGame().contains("\"result\":false"));
        installStore("appmarket://details?id=com.lanbeno.nshm");
        sdk.ntExtendFunc("{\"methodId\":\"hasAppStoreOfChannel\"}");
        assertTrue(lastCallToGame().contains("\"result\":true"));
        assertTrue(lastCallToGame().contains("\"respCode\":0"));
        sdk.setPropStr("CHANNEL", "xiaomi_app");      // its store app is not installed
        sdk.ntExtendFunc("{\"methodId\":\"hasAppStoreOfChannel\"}");
        // The store registered for one channel does not count for another channel.
        assertTrue(lastCallToGame().contains("\"result\":false"));
    }

    @Test
    public void jumpStartsTheStoreOrReportsWhyNot() {
        sdk.setPropStr("CHANNEL", "huawei");
        // The start succeeds without a registered store because Robolectric does not check
        // activities unless asked to.
        sdk.ntExtendFunc("{\"methodId\":\"jumpToAppStoreDetailOfChannel\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("appmarket://details?id=com.lanbeno.nshm"), started.getData());
        // A successful jump sends no callback, so only failures are reported to the game.
        assertNull(lastCallToGame());

        sdk.setPropStr("CHANNEL", "other");
        sdk.ntExtendFunc("{\"methodId\":\"jumpToAppStoreDetailOfChannel\"}");
        // An unknown channel is answered with a "does not support" message rather than an
        // attempted start.
        assertTrue(lastCallToGame().contains("does not support"));

        shadowOf(app).checkActivities(true);           // no store activity on the device
        sdk.setPropStr("CHANNEL", "nearme_vivo");
        sdk.ntExtendFunc("{\"methodId\":\"jumpToAppStoreDetailOfChannel\"}");
        // With activity checks on, the start throws, and the exception's class name is passed on
        // to the game.
        assertTrue(lastCallToGame().contains("ActivityNotFoundException"));
    }
}
