/*
 * Tests the turbo manager's calls as they behave under Robolectric, its per-process network event
 * registration, and the exception receiver that answers system notifications through a callback
 * binder. Implementing the constants interface lets result codes and keys be used unqualified.
 * Notifications are sent as broadcasts carrying a type, an id and a Binder; Remote records each
 * transaction sent back on that Binder, so the test can check which result each notification got
 * and when replies stop.
 */
package com.vivo.vturbo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VturboTest implements VturboNetworkConstantsProxy {
    @Test
    public void turboCallsReachTheServiceAndItsCallbackComesBack() {
        VturboManager manager = new VturboManager();
        List<String> calls = new ArrayList<>();
        // The first two turbo calls are expected to report commands 3 and 12, with the pid and uid
        // of each.
        manager.registerCallBack((cmd, bundle) -> calls.add(cmd + " " + bundle.getInt("pid") + "/" + bundle.getInt("uid")), 10086);
        manager.gameLongTurbo(10086);
        manager.appShortTurbo(7, 10086);
        assertEquals(List.of("3 10086/0", "12 7/10086"), calls);
        // The remaining turbo calls are made without any check on their callbacks.
        manager.gameSceneStart();
        manager.gameSceneEnd();
        manager.gameShortTurbo(1);
        manager.gameTurboEnd();
        manager.appLongTurbo(1, 2);
        manager.appTurboEnd();

        manager.updateGameInfo("{\"fps\":120}");
        // getPhoneInfo(3) returns the game info last passed to updateGameInfo.
        assertEquals("{\"fps\":120}", manager.getPhoneInfo(3));
        assertEquals(android.os.Build.MODEL, manager.getPhoneInfo(1, "model"));
        assertEquals("1", manager.notifySceneInfoToSystem("{\"scene\":\"battle\"}"));
        assertEquals(2, manager.getApiVersion());
        assertEquals(1, manager.registerCriticalThreads(1, new int[]{11, 12}));
        assertEquals(1, manager.unRegisterCriticalThreads(new int[]{11}));
        // Thread 11 is already removed, so the second call returns 0.
        assertEquals(0, manager.unRegisterCriticalThreads(new int[]{11}));
        assertFalse(manager.checkPermission("android.permission.CAMERA"));
        // The permission check follows the app's granted permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        assertTrue(manager.checkPermission("android.permission.CAMERA"));

        assertTrue(manager.vapt_isSupported());
        assertEquals(0, manager.vapt_start(5));              // not initialised yet
        // vapt_start returns 1 only once vapt_init has succeeded.
        assertEquals(1, manager.vapt_init());
        assertNotNull(manager.vapt_getAshmem());
        assertEquals(1, manager.vapt_cpuGpuBaseMonitorPeriod(100));
        assertEquals(1, manager.vapt_start(5));
        // The config lists each requested id, with running true for the started feature 5 and
        // false for 6.
        assertEquals("{\"sync\":1,\"features\":[{\"id\":5,\"running\":true},{\"id\":6,\"running\":false}]}",
                manager.vapt_getAshmemConfig(new int[]{5, 6}, true));
        assertEquals(1, manager.vapt_stop(5));
        assertEquals(1, manager.vapt_release());
        assertEquals(1, manager.vapt_init_simple());
        assertFalse(manager.supportDualWifi(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void networkTurboRegistrationAndInfo() {
        // The manager is a shared instance, so every handler registered here is unregistered again
        // before the test ends.
        VturboManager manager = VturboManager.getInstance();
        List<Handler> handlers = new ArrayList<>();
        // Filling the per-process limit makes the next registration fail with the limit code.
        for (int i = 0; i < DEFAULT_PER_PID_REGISTRATION_LIMIT; i++) {
            Handler h = new Handler(Looper.getMainLooper());
            handlers.add(h);
            assertEquals(RESULT_CODE_SUCCESS, manager.registerVTurboNetworkEvents(h, EVENT_ALL));
        }
        assertEquals(RESULT_CODE_ERROR_LISTEN_REACH_LIMITED,
                manager.registerVTurboNetworkEvents(new Handler(Looper.getMainLooper()), EVENT_VTURBO_NETWORK_QOE_INFO));
        // An already registered handler with this mask gets a parameter error.
        assertEquals(RESULT_CODE_ERROR_PARAM_INVALID, manager.registerVTurboNetworkEvents(handlers.get(0), 0x8));
        for (Handler h : handlers) assertEquals(RESULT_CODE_SUCCESS, manager.unregisterVTurboNetworkEvents(h));
        // Unregistering a handler a second time gives a parameter error.
        assertEquals(RESULT_CODE_ERROR_PARAM_INVALID, manager.unregisterVTurboNetworkEvents(handlers.get(0)));

        assertEquals("1.0", manager.getVTurboNetworkVersion());
        // With no service data the info calls return the unknown and invalid defaults.
        assertEquals(QOE_LEVEL_UNKNOWN, manager.getVTurboNetworkQoEInfo().getInt(QOE_KEY_LEVEL));
        assertFalse(manager.getVTurboNetworkSystemInfo().getBoolean(SYSTEM_INFO_SUPPORT_DUAL_DATA, true));
        assertEquals(SUBID_INVALID, manager.getVTurboNetworkCarrierInfo().getInt(CARRIER_INFO_SUBID_KEY_ID));
        assertEquals(RESULT_CODE_ERROR_NOT_AUTH, manager.checkVTurboNetworkAuthenticated(LICENSE_ALL));
        assertEquals(RESULT_CODE_ERROR_PARAM_INVALID, manager.checkVTurboNetworkAuthenticated(0x4));
        assertEquals(DUAL_DATA_ERROR_DEVICE_NOT_SUPPORT, manager.getVTurboNetworkCurProcDualDataUsable());
    }

    /** The system's exception service end: records each reply. */
    static class Remote extends Binder {
        final List<String> replies = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Parcel fields must be read in the order they were written, so type, id, result and
            // then an optional bundle must match the receiver's writes.
            int type = data.readInt(), id = data.readInt(), result = data.readInt();
            Bundle extra = data.readBundle(getClass().getClassLoader());
            // A bundle adds its key list and the value of its first key, e.g. "
            // [reason]restarted".
            replies.add(code + ":" + type + "/" + id + "=" + result + (extra == null ? "" : " " + new ArrayList<>(extra.keySet())
                    + extra.get(extra.keySet().iterator().next())));
            return true;
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the broadcast the receiver listens for, carrying the Binder that replies go back
     * through.
     */
    private static void notifyException(Context ctx, int type, int id, Binder callback) {
        Bundle extras = new Bundle();
        extras.putInt(ExceptionReceiver.KEY_EX_TYPE, type);
        extras.putInt(ExceptionReceiver.KEY_EX_ID, id);
        extras.putBinder(ExceptionReceiver.KEY_CALLBACK, callback);
        ctx.sendBroadcast(new Intent(ExceptionReceiver.NOTIFY_ACTION).putExtras(extras));
    }

    @Test
    public void exceptionNotificationsReachReceiversOrAreRepliedUnhandled() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ExceptionReceiver er = ExceptionReceiver.getInstance();
        er.initialize(ctx);
        // The receiver must be registered for the notify action and flagged as not exported.
        assertTrue(shadowOf((Application) ctx).getRegisteredReceivers().stream().anyMatch(w ->
                w.intentFilter.hasAction(ExceptionReceiver.NOTIFY_ACTION) && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        Remote remote = new Remote();
        List<String> received = new ArrayList<>();
        // List.add always returns true, so the receiver claims only type 1 as handled.
        ExceptionReceiver.Receiver receiver = (type, id, extra) -> received.add(type + "/" + id) && type == 1;
        er.register(receiver);

        notifyException(ctx, 1, 100, remote);
        waitFor(() -> received.size() == 1);
        notifyException(ctx, 2, 200, remote);
        // The unhandled type 2 is answered by the receiver itself with result 2.
        waitFor(() -> remote.replies.size() == 1);
        assertEquals("1:2/200=2", remote.replies.get(0));

        // These replies are sent at once: the 5000 ms deferral carries a deferredMillis extra, the
        // reason reply a reason extra, and the 10 ms deferral no extra, as the list expects.
        er.replyDefferred(1, 100, 5000);
        er.replyWithReason(1, 100, ExceptionReceiver.RESULT_HANDLED, "restarted");
        er.replyDefferred(1, 100, 10);
        assertEquals(List.of("1:2/200=2", "1:1/100=4 [deferredMillis]5000", "1:1/100=1 [reason]restarted", "1:1/100=4"),
                remote.replies);

        er.unregister(receiver);
        // With no receiver registered, type 1 is also answered as unhandled.
        notifyException(ctx, 1, 101, remote);
        waitFor(() -> remote.replies.size() == 5);
        assertEquals("1:1/101=2", remote.replies.get(4));
        assertEquals(List.of("1/100", "2/200"), received);

        er.binderDied();                      // the remote died: replies are dropped
        er.reply(1, 1, 1);
        assertEquals(5, remote.replies.size());
    }
}
