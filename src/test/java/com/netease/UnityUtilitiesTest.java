/*
 * Tests a set of game-side helpers: thermal and memory reports, the native library dir, and the
 * game AIDL service with its manager. Each test starts a fresh activity so that `UnityPlayer` has
 * a current activity. The AIDL tests bind `GameAidlService` either through `GameAidlMgr` or
 * directly, and register `Receiver` stubs. These record each callback and can answer or throw.
 * Results are checked both in the receivers' call lists and in messages logged under the "Unity"
 * and service tags.
 */
package com.netease;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;

import com.netease.nshmgameaidl.INshmGameService;
import com.netease.nshmgameaidl.INshmGameServiceReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityUtilitiesTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * True if any "Unity" log message equals `message` exactly.
     */
    static boolean unityGot(String message) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void thermalStatusReachesUnity() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3 GiB available and 8 GiB total, which `getAvailableMemory` and `getTotalMemory` must
        // return unchanged.
        mi.availMem = 3L << 30;
        mi.totalMem = 8L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);

        AndroidThermal thermal = new AndroidThermal();
        thermal.AddThermalStatusChangeListener();
        // `THERMAL_STATUS_SEVERE` is 3, and the same 3 must reach Unity and be returned as the
        // current status.
        shadowOf(pm).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityGot("GameManager.AndroidThermalCallback(3)"));
        assertEquals(3, thermal.GetCurrentThermalStatus());
        assertFalse(thermal.IsSustainedPerformanceModeSupport());
        thermal.RemoveThermalStatusChangeListener();
        // Removing the listener leaves the power manager with none registered.
        assertTrue(shadowOf(pm).getThermalStatusListeners().isEmpty());
        assertEquals(3L << 30, thermal.getAvailableMemory());
        assertEquals(8L << 30, thermal.getTotalMemory());
    }

    @Test
    public void memoryReportReadsProc() {
        // Uses the test JVM's own pid, so the /proc files the report reads exist and hold real
        // numbers.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String detail = AndoridMemory.getDetailMemory();
        for (String key : new String[]{"maxJavaHeap", "sysTotalMem", "VmRSS", "VmPeak", "VmSize", "dalvikPss",
                "nativePss", "otherPss", "getTotalPss", "getTotalSwappablePss"}) {
            // Each key must appear as a whole word followed by a number, true or false.
            assertTrue(key, detail.matches(".*\\b" + key + ":(\\d+|true|false).*"));
        }
        int rss = AndoridMemory.getMemoryInfo();
        assertTrue(rss > 1000);
        // A newer frame rereads; an older or equal one keeps the cached value.
        assertTrue(AndoridMemory.getProcessRealMemory(System.nanoTime()) > 0);
        // With no /proc entry for this pid, a positive value can only come from the cache, since
        // frame 1 is older than the last read.
        ShadowProcess.setPid(Integer.MAX_VALUE);        // /proc has nothing for it: a reread would fail
        long cached = AndoridMemory.getProcessRealMemory(1);
        assertTrue(cached > 0);
    }

    @Test
    public void libraryDirectoryIsTheNativeLibraryDir() {
        assertEquals(activity.getApplicationInfo().nativeLibraryDir, UpdateUtils.GetLibraryDirectory());
    }

    /** A game-side receiver as another component of the game registers it. */
    static class Receiver extends INshmGameServiceReceiver.Stub {
        /**
         * Calls in arrival order; a failing receiver throws before adding to the list.
         */
        final List<String> calls = new ArrayList<>();
        String answer;
        boolean fail;

        @Override public String getSystemData(int dataType, String jsonPart) throws RemoteException {
            // `fail` makes every method throw `RemoteException`, acting like a receiver whose
            // process has gone.
            if (fail) throw new RemoteException("gone");
            calls.add("data " + dataType + " " + jsonPart);
            // Null unless set, which the service is expected to skip when gathering an answer.
            return answer;
        }
        @Override public void OnGameState(String state) throws RemoteException {
            if (fail) throw new RemoteException("gone");
            calls.add("state " + state);
        }
        @Override public void OnGameReady() throws RemoteException {
            if (fail) throw new RemoteException("gone");
            calls.add("ready");
        }
    }

    /**
     * Registers the service's binder for the intent, so that `bindService` inside the manager
     * resolves to it. The looper is then drained so that the connection callback runs.
     */
    private INshmGameService bindService(GameAidlMgr mgr) {
        Intent intent = new Intent(activity.getApplicationContext(), GameAidlService.class);
        IBinder binder = Robolectric.setupService(GameAidlService.class).onBind(intent);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(activity, GameAidlService.class), binder);
        assertTrue(mgr.TryBindGameAIDlService());
        shadowOf(Looper.getMainLooper()).idle();
        return INshmGameService.Stub.asInterface(binder);
    }

    @Test
    public void gameAidlServiceReachesReceiversAndUnity() throws Exception {
        GameAidlMgr mgr = new GameAidlMgr();
        INshmGameService service = bindService(mgr);
        Receiver other = new Receiver();
        other.answer = "{\"fps\":60}";
        // Registered after the manager's own receiver, so the game's broadcasts reach both.
        service.RegisterReceiver(other);

        mgr.SendGameReady();
        mgr.SendGameState("{\"scene\":1}");
        assertEquals(List.of("ready", "state {\"scene\":1}"), other.calls);
        assertTrue(ShadowLog.getLogsForTag("nshm_game_service").stream().anyMatch(l -> l.msg.equals("nshm OnGameReady")));
        // The manager's own receiver answers null and is skipped.
        assertEquals("{\"fps\":60}", mgr.SendGetSystemData(2, "q"));

        // Calls from another process arrive through the binder.
        INshmGameService remote = new INshmGameService.Stub.Proxy(service.asBinder());
        // The '|' inside the JSON is passed through as is, after the request code and its own '|'
        // separator.
        remote.SendRequestToGame(3, "{\"a\":\"x|y\"}");
        assertTrue(unityGot("GameManager.OemSendRequestToGame(3|{\"a\":\"x|y\"})"));
        assertEquals(String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode),
                remote.GetApiVersion());
        assertEquals("{\"fps\":60}", remote.getSystemData(2, "q"));

        // After the service is destroyed, the ready call reaches no receiver, and system-data
        // queries return an empty string.
        mgr.DestoryService();
        mgr.SendGameReady();
        // The two "data 2 q" entries come from the manager's query and the remote query above.
        assertEquals(List.of("ready", "state {\"scene\":1}", "data 2 q", "data 2 q"), other.calls);
        assertEquals("", mgr.SendGetSystemData(2, "q"));
    }

    @Test
    public void getSystemDataSkipsNullAnswersAndDropsAFailingReceiver() throws Exception {
        INshmGameService service = INshmGameService.Stub.asInterface(
                Robolectric.setupService(GameAidlService.class).onBind(new Intent()));
        Receiver silent = new Receiver(), failing = new Receiver(), answering = new Receiver();
        failing.fail = true;
        answering.answer = "42";
        service.RegisterReceiver(silent);
        // A null answer gives "" here, and so does a throwing receiver below; only a receiver that
        // answers makes the call return that value.
        assertEquals("", service.getSystemData(1, ""));
        service.RegisterReceiver(failing);
        assertEquals("", service.getSystemData(1, ""));
        service.RegisterReceiver(answering);
        assertEquals("42", service.getSystemData(1, ""));
    }

    @Test
    public void broadcastsPassAFailingReceiverAndDoNotOverlap() throws Exception {
        INshmGameService service = INshmGameService.Stub.asInterface(
                Robolectric.setupService(GameAidlService.class).onBind(new Intent()));
        Receiver failing = new Receiver(), other = new Receiver();
        failing.fail = true;
        service.RegisterReceiver(failing);
        service.RegisterReceiver(other);
        service.SendGameReady();
        service.SendGameState("s");
        // The failing receiver is registered first, yet `other` still gets both broadcasts.
        assertEquals(List.of("ready", "state s"), other.calls);

        // A game-ready call on another binder thread while the state is being broadcast.
        List<Throwable> errors = new ArrayList<>();
        Thread[] second = new Thread[1];
        // Receiver that, during a state broadcast, calls `SendGameReady` from a second thread and
        // waits up to 200 ms for it.
        service.RegisterReceiver(new Receiver() {
            @Override public void OnGameState(String state) throws RemoteException {
                second[0] = new Thread(() -> {
                    try {
                        service.SendGameReady();
                    } catch (Throwable e) {
                        errors.add(e);
                    }
                });
                second[0].start();
                try {
                    second[0].join(200);
                } catch (InterruptedException ignored) {
                }
            }
        });
        // `other`'s "ready" must come after "state t", so the second thread's broadcast only runs
        // once this one has ended.
        service.SendGameState("t");
        second[0].join();
        assertEquals(List.of(), errors);
        assertEquals(List.of("ready", "state s", "state t", "ready"), other.calls);
    }

    @Test
    public void deadBinderClearsTheConnection() throws Exception {
        GameAidlMgr mgr = new GameAidlMgr();
        INshmGameService service = bindService(mgr);
        Receiver other = new Receiver();
        service.RegisterReceiver(other);
        // Fetches the manager's private death recipient so that the binder's death can be faked.
        Field death = GameAidlMgr.class.getDeclaredField("mDeathRecipient");
        death.setAccessible(true);
        ((IBinder.DeathRecipient) death.get(mgr)).binderDied();
        mgr.SendGameReady();
        assertTrue(other.calls.isEmpty());
    }
}
