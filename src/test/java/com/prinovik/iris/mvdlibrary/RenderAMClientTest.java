/*
 * Tests RenderAMClient against the "render_accelerating" system service. The tests set fields on
 * the returned manager (supportWord, deviceCommands) to shape capability answers, and read others
 * (frcOn, frcFps, frcMode, srOn, lastDeviceBuffer, lastModel) to see what the client sent. Events
 * passed to the native side show up as "event 0x…" log lines under the "IrisNative" tag, and some
 * come from a separate event thread, hence the sleeps and the polling in waitForNative. setUp
 * clears private static state by reflection and builds the client; tearDown resets it so the next
 * getInstance builds a new one.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.os.renderacc.RenderAcceleratingManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RenderAMClientTest {
    private static final String PLAYER = "com.unity3d.player.UnityPlayer";
    private RenderAcceleratingManager manager;
    private RenderAMClient client;

    /**
     * Reflection by field name means that renaming these statics in RenderAMClient breaks the
     * tests only at run time.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = RenderAMClient.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // A fresh process: no client, no SR configuration, setDeviceBuffer not probed yet.
        setStatic("mIsSupport_setDeviceBuffer", false);
        setStatic("mPtSrConfig", null);
        setStatic("mFrcSrConfig", null);
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        manager = (RenderAcceleratingManager) activity.getSystemService("render_accelerating");
        // Later tests change supportWord in the middle of a test and get different answers, so the
        // client reads it at each call.
        manager.supportWord = 0x0129000B;
        manager.deviceCommands.clear();
        // This entry is what getRaApiVersion later returns as 3.
        manager.deviceCommands.put("tas-api-version", "3");
        client = RenderAMClient.getInstance(PLAYER);
        Thread.sleep(100);                              // the event thread makes its handler
        // Clearing the log keeps events from construction out of the checks.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        client.reset();
    }

    private static boolean nativeGot(int event) {
        // toHexString gives lowercase digits with no padding, and -1 becomes "ffffffff", as the
        // last test counts.
        String text = "event 0x" + Integer.toHexString(event);
        return ShadowLog.getLogsForTag("IrisNative").stream().anyMatch(l -> l.msg.equals(text));
    }

    private static void waitForNative(int event) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, then fails with the event in hex as
        // the message.
        for (int i = 0; i < 100 && !nativeGot(event); i++) Thread.sleep(20);
        assertTrue(Integer.toHexString(event), nativeGot(event));
    }

    @Test
    public void getInstanceBuildsOnceAndResetBuildsAnew() throws Exception {
        assertSame(client, RenderAMClient.getInstance(PLAYER));
        assertTrue(client.checkDeviceCapability());
        assertEquals(0x28, client.queryChipCapability());
        // After reset, getInstance must build a new object, as the next assertion checks.
        client.reset();
        RenderAMClient next = RenderAMClient.getInstance(PLAYER);
        assertNotSame(client, next);
        // Keeping the new client in the field lets tearDown reset the live instance.
        client = next;
        Thread.sleep(100);
    }

    @Test
    public void frameRateConversion() {
        assertTrue(client.isSupportGameFrc());
        client.turnOnFrc(FRCMode.FRC_X7_DUAL_CH_IMV, 60);
        assertTrue(manager.frcOn);
        assertEquals(60, manager.frcFps);
        client.turnOffFrc();
        assertFalse(manager.frcOn);
        RenderAMClient.turnOnFrcStatic(FRCMode.FRC_X7_SINGLE_CH_EMV, 90);
        assertEquals(FRCMode.FRC_X7_SINGLE_CH_EMV, manager.frcMode);
        RenderAMClient.turnOffFrcStatic();
        assertFalse(manager.frcOn);
        assertEquals(2, client.getIrisHwSt());
        assertEquals(2, RenderAMClient.getIrisHwStStatic());
        // Changing only supportWord turns FRC support off for the same client.
        manager.supportWord = 0x0F;
        assertFalse(client.isSupportGameFrc());
    }

    @Test
    public void frcModeMasks() {
        int imv = FRCMode.FRC_X7_SINGLE_CH_IMV, emv = FRCMode.FRC_X7_SINGLE_CH_EMV,
                dual = FRCMode.FRC_X7_DUAL_CH_IMV, emv3 = FRCMode.FRC_X7_DUAL_CH_EMV3;
        // Each row holds a chip value, a mode mask that must be accepted and one that must not;
        // for 0x28 the combination imv | emv is accepted while dual is not.
        int[][] cases = {{0x28, imv | emv, dual}, {0x29, imv | emv | dual, emv3}, {0x2a, imv | dual, emv},
                {0x2b, imv | emv | dual | emv3, 0x10}, {0x30, imv, emv}};
        for (int[] c : cases) {
            // Shifting by 16 puts the chip value in the upper half of supportWord.
            manager.supportWord = c[0] << 16;
            assertTrue(Integer.toHexString(c[0]), client.isSupportGameFrcMode(c[1]));
            assertFalse(Integer.toHexString(c[0]), client.isSupportGameFrcMode(c[2]));
        }
    }

    /**
     * Builds one sr_config entry for the app's package, with the given sizes and fixed values.
     */
    private static String srConfig(String name, int h, int v) {
        return "{\"name\":\"" + name + "\",\"owner\":\"com.lanbeno.nshm\",\"hsize\":" + h + ",\"vsize\":" + v
                + ",\"value1\":1,\"value2\":2,\"value3\":3,\"value4\":4}";
    }

    @Test
    public void superResolutionThroughTheBufferPath() throws Exception {
        Point screen = PxlwSDKLib.getPhysicalScreenSize(UnityPlayer.currentActivity);
        String model = android.util.Base64.encodeToString(new byte[4000], android.util.Base64.NO_WRAP);
        // The entry uses screen.y as hsize and screen.x as vsize, and the model comes inline as
        // base64.
        assertTrue(RenderAMClient.setSRData("{\"sr_config\":[" + srConfig("pt-hesr", screen.y, screen.x) + "],"
                + "\"model_data\":\"" + model + "\"}"));
        assertTrue(manager.lastDeviceBuffer.contains("pt-sr-off"));          // the setDeviceBuffer probe
        assertTrue(client.isSupportSuperResolution());

        assertEquals(0, RenderAMClient.turnOnSR());
        // The sent entry's name gains an "-on" suffix.
        JSONObject sent = new JSONObject(manager.lastDeviceBuffer).getJSONArray("sr_config").getJSONObject(0);
        assertEquals("pt-hesr-on", sent.getString("name"));
        // The larger screen side minus 4 is expected in hsize for a portrait screen (y >= x), or
        // else in vsize; for 1080 x 2400 that is 2396 in hsize.
        assertEquals(Math.max(screen.x, screen.y) - 4, screen.y >= screen.x ? sent.getInt("hsize") : sent.getInt("vsize"));
        assertNotNull(manager.lastModel);
        assertTrue(manager.srOn);
        assertEquals(0, RenderAMClient.turnOffSR());
        assertFalse(manager.srOn);

        // A model_file that cannot be read makes setSRData fail, and turnOnSR then returns -1.
        assertFalse(RenderAMClient.setSRData("{\"sr_config\":[" + srConfig("pt-hesr", 1, 1) + "],"
                + "\"model_file\":\"/no/such/model.bin\"}"));
        assertEquals(-1, RenderAMClient.turnOnSR());
        RenderAMClient.turnOnFrcStatic(FRCMode.FRC_X7_SINGLE_CH_EMV, 90);   // FRC goes on without an SR state
        assertTrue(manager.frcOn);
        // A failed configuration does not block a later valid one, after which turnOnSR succeeds
        // again.
        assertTrue(RenderAMClient.setSRData("{\"sr_config\":[" + srConfig("pt-hesr", screen.y, screen.x) + "],"
                + "\"model_data\":\"" + model + "\"}"));            // a later configuration works again
        assertEquals(0, RenderAMClient.turnOnSR());
    }

    @Test
    public void superResolutionThroughTheLpsrPath() throws Exception {
        assertTrue(RenderAMClient.setSRData("{\"sr_config\":[" + srConfig("pt-sr", 10, 10) + ","
                + srConfig("frc-sr-off", 0, 0) + "]}"));
        setStatic("mIsSupport_setDeviceBuffer", false);     // a system without setDeviceBuffer
        // Without the buffer path, turnOnSR sends device commands, which the test expects under
        // the keys frc-sr-on and pt-sr-on.
        assertEquals(0, RenderAMClient.turnOnSR());
        assertTrue(manager.deviceCommands.containsKey("frc-sr-on"));
        assertTrue(manager.deviceCommands.containsKey("pt-sr-on"));
        // On this path turnOffSR returns -1, yet it still sends pt-sr-off and SR ends up off.
        assertEquals(-1, RenderAMClient.turnOffSR());
        assertTrue(manager.deviceCommands.containsKey("pt-sr-off"));
        assertFalse(manager.srOn);
    }

    @Test
    public void deviceCommands() {
        client.setDeviceCommand("{\"sr_config\":[{\"name\":\"custom\"}]}");
        // getDeviceCommand returns the stored string whole, looked up by the entry's name.
        assertEquals("{\"sr_config\":[{\"name\":\"custom\"}]}", client.getDeviceCommand("custom"));
        assertEquals(3, client.getRaApiVersion());
        client.setDeviceCommand("");
        // An empty command is reported to native as ERROR_PARAM at once, since the check does not
        // wait.
        assertTrue(nativeGot(EventValue.ERROR_PARAM));
        manager.supportWord = 0x0029000B;               // bit 24 off: no device commands
        assertEquals("", client.getDeviceCommand("custom"));
        // With device commands unsupported, the lookup returns an empty string and the API version
        // is 0.
        assertEquals(0, client.getRaApiVersion());
    }

    @Test
    public void stateReportsReachTheNativeHandler() throws Exception {
        manager.reportState(EventValue.IRIS_USER_STATE_FRC);
        waitForNative(EventValue.IRIS_USER_STATE_FRC_ON);
        // The state value 7 is expected to reach native as IRIS_USER_STATE_FRC_OFF.
        manager.reportState(7);
        waitForNative(EventValue.IRIS_USER_STATE_FRC_OFF);
        manager.reportState(EventValue.IRIS_SYS_CTRL_OFF);
        waitForNative(EventValue.IRIS_SYS_CTRL_OFF);
        // The two reports of 0x10188 are never forwarded as that value, and the count below
        // expects IRIS_FRC_EXITED exactly once after them.
        manager.reportState(0x10188);
        manager.reportState(0x10188);
        manager.reportState(0x2000c);
        // After 0x2000c, native is expected to receive both 0x20008 and 0x20004.
        waitForNative(0x20008);
        assertTrue(nativeGot(0x20004));
        assertFalse(nativeGot(0x10188));
        assertEquals(1, ShadowLog.getLogsForTag("IrisNative").stream()
                .filter(l -> l.msg.equals("event 0x" + Integer.toHexString(EventValue.IRIS_FRC_EXITED))).count());
        manager.reportState(EventValue.IRIS_SYS_CTRL_ON);
        // With system control back on, another 0x10188 must add no second IRIS_FRC_EXITED; the
        // sleep gives late events time to arrive before the count.
        manager.reportState(0x10188);
        waitForNative(EventValue.IRIS_SYS_CTRL_ON);
        Thread.sleep(100);
        assertEquals(1, ShadowLog.getLogsForTag("IrisNative").stream()
                .filter(l -> l.msg.equals("event 0x" + Integer.toHexString(EventValue.IRIS_FRC_EXITED))).count());
    }

    @Test
    public void withoutTheServiceEveryCallReportsNoInit() throws Exception {
        client.reset();
        // Rebuilding the client on a plain Activity rather than UnityPlayerActivity makes every
        // following call fail.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        client = RenderAMClient.getInstance(PLAYER);
        Thread.sleep(100);
        ShadowLog.clear();
        assertFalse(client.isSupportGameFrc());
        assertEquals(0, client.queryChipCapability());
        assertEquals(-1, client.getIrisHwSt());
        assertEquals(-1, client.turnOnSuperResolution());
        client.turnOnFrc(1, 60);
        // Each of the five calls above reports event -1 to native exactly once.
        assertEquals(5, ShadowLog.getLogsForTag("IrisNative").stream()
                .filter(l -> l.msg.equals("event 0xffffffff")).count());
    }
}
