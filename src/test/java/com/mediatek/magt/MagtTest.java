/*
 * Tests the Java side of the MAGT performance service. A content provider created from the
 * manifest fills static init data, and its `onCreate` succeeds only once the package has a
 * signature. `MAGTService.open` and `provider.shutdown()` manage the shared static
 * `activeService`, which is cleared before each test. A `RecordingService` stands behind the
 * binder and records every transaction code, so each `IMagtService` proxy call can be matched to
 * its code. Further tests cover length-prefixed parcel records, `LoadTracker` and `ObjectPool`.
 */
package com.mediatek.magt;

import android.content.ContentProviderClient;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.magt.device.MagtSystemService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagtTest {
    /**
     * The provider authority declared in the manifest; the provider is looked up through the
     * content resolver with it.
     */
    private static final String AUTHORITY = "com.lanbeno.nshm.magtinitprovider";

    /** The device's service, with each transaction code it receives recorded. */
    static class RecordingService extends Binder implements IInterface {
        /**
         * Handles each transaction after it is recorded, so proxies get real replies as well as a
         * log of codes.
         */
        final MagtSystemService device = new MagtSystemService();
        final List<Integer> codes = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Recorded before delegating, so a code is logged even if the device rejects it.
            codes.add(code);
            return device.transact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private MAGTInitProvider provider;

    @Before
    public void setUp() {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(AUTHORITY);
        // Uses the provider instance already created at start-up, not a new one, so its static
        // init data is the data under test.
        provider = (MAGTInitProvider) client.getLocalContentProvider();
        // `activeService` is static and would otherwise leak from one test into the next.
        MAGTInitProvider.activeService = null;
    }

    @Test
    public void startUpFillsInitDataAndSucceedsWithASignature() throws Exception {
        // Created from the manifest at start-up; the package has no signature yet, so native init refuses.
        assertEquals("com.lanbeno.nshm", MAGTInitProvider.MAGTInitData.packageName);
        assertEquals(268435455, MAGTInitProvider.MAGTInitData.featureReq);
        assertNotNull(MAGTInitProvider.MAGTInitData.clientDeathListener);
        // With the signature cleared and the package's signatures unset, `onCreate` must report
        // failure.
        MAGTInitProvider.MAGTInitData.signature = null;
        assertFalse(provider.onCreate());

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanbeno.nshm");
        info.signatures = new Signature[]{new Signature("0a0b"), new Signature("0c0d")};
        assertTrue(provider.onCreate());
        // Only the first of the two signatures is kept, as its raw bytes: "0a0b" becomes {0x0a,
        // 0x0b}.
        assertArrayEquals(new byte[]{0x0a, 0x0b}, MAGTInitProvider.MAGTInitData.signature);
    }

    @Test
    public void attachInfoRefusesTheBareClassNameAndNullInfo() {
        ProviderInfo info = new ProviderInfo();
        // An authority equal to the bare class name is refused with `IllegalStateException`; a
        // null info gives `NullPointerException`.
        info.authority = "com.mediatek.magt.MAGTInitProvider";
        assertThrows(IllegalStateException.class,
                () -> new MAGTInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info));
        assertThrows(NullPointerException.class,
                () -> new MAGTInitProvider().attachInfo(RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void shutdownReleasesTheActiveServiceOnce() throws Exception {
        RecordingService device = new RecordingService();
        // Registers the recording binder under the service name, so `open` finds it in the service
        // manager.
        ShadowServiceManager.addBinderService(MAGTService.SERVICE_NAME, IMagtService.class, device);
        MAGTService session = MAGTService.open(0);
        assertSame(session, MAGTInitProvider.activeService);
        provider.shutdown();
        provider.shutdown();
        assertNull(MAGTInitProvider.activeService);
        // Exactly two transactions reach the device across the open and the two shutdowns, both
        // with code 1, and `activeService` ends null.
        assertEquals(List.of(1, 1), device.codes);
    }

    @Test
    public void everyProxyCallRoundTripsThroughTheStub() throws Exception {
        RecordingService device = new RecordingService();
        // The proxy talks to the stub side directly in this process, so every call is marshalled
        // and unmarshalled as over IPC.
        IMagtService proxy = new IMagtService.Stub.Proxy(device);
        SystemInit init = new SystemInit();
        init.packageName = "pkg";
        init.signature = new byte[]{1, 2};
        init.featureReq = 7;
        // Besides the 0 result, the `SystemInit` fields must be unchanged after the reply has been
        // read back into them.
        assertEquals(0, proxy.configureSession(1, 2, 3, init));
        assertEquals("pkg", init.packageName);
        assertArrayEquals(new byte[]{1, 2}, init.signature);
        assertEquals(7, init.featureReq);

        proxy.notifyEvent(1, 2);
        proxy.setTimedBoost(1, 2, 3, 4, 5L);
        proxy.setMode(1, 2);
        proxy.setLimit(1, 2);
        assertEquals(0, proxy.applyLimit(1, 2, 3));
        // Codes follow call order, one per call, so `ping` is seventh in the list and maps to
        // 10000.
        assertEquals(0, proxy.ping(9));
        assertEquals(0, proxy.queryGameConfigs(new GameConfig[]{new GameConfig()}, 0));
        assertEquals(0, proxy.applyGameConfigs(null, 0));
        assertEquals(0, proxy.setCpuMask(null, 0));
        assertEquals(0, proxy.reportThreadLoads(new ThreadLoad[]{new ThreadLoad()}, 0));
        SystemIndex index = new SystemIndex();
        index.value0 = 5;
        // The reply is read back into `index`, so a value of 5 set before the call becomes 0.
        assertEquals(0, proxy.readIndex(1, 2, index));
        assertEquals(0, index.value0);
        assertEquals(0, proxy.fetchIndexes(1, 2, new SystemIndex[2], 0));
        PerfReport report = new PerfReport();
        report.frameId = 3;
        assertEquals(0, proxy.reportPerformance(report, new SystemIndex(), new SystemIndex(),
                new SystemIndex(), new SystemIndex(), new SystemIndex()));
        assertEquals(0, report.frameId);
        assertEquals(0, proxy.getStatus(1));
        assertEquals(0, proxy.getLevel(1));
        assertEquals(0, proxy.getMode(1));
        // Seventeen calls, seventeen codes: any added, missing or reordered transaction breaks
        // this list.
        assertEquals(List.of(1, 2, 18, 15, 9, 11, 10000, 3, 4, 6, 5, 7, 8, 10, 12, 13, 16), device.codes);
    }

    @Test
    public void recordsKeepDefaultsWhenShortAndSkipTrailingFields() {
        Parcel p = Parcel.obtain();
        // Each record starts with its total length in bytes, prefix included: 8 is the 4-byte
        // prefix plus one 4-byte int.
        p.writeInt(8);          // a GameConfig record holding configId only
        p.writeInt(42);
        // A length of 20 covers the prefix plus four ints (1, 2, 3, 99). The record reads tid from
        // the first and priority from the third, then skips the fourth, so 77 comes next.
        p.writeInt(20);         // a ThreadLoad record with one field more than it reads
        p.writeInt(1);
        p.writeInt(2);
        p.writeInt(3);
        p.writeInt(99);
        p.writeInt(77);         // the next value in the parcel
        p.setDataPosition(0);
        GameConfig config = GameConfig.CREATOR.createFromParcel(p);
        assertEquals(42, config.configId);
        // A field missing from a short record keeps its default of 0.
        assertEquals(0, config.value);
        ThreadLoad load = ThreadLoad.CREATOR.createFromParcel(p);
        assertEquals(1, load.tid);
        assertEquals(3, load.priority);
        assertEquals(77, p.readInt());
        p.recycle();

        Parcel bad = Parcel.obtain();
        // A length of 2 is less than the 4 bytes of the prefix itself, so reading must throw
        // `BadParcelableException`.
        bad.writeInt(2);        // a length prefix smaller than the prefix itself
        bad.writeInt(42);
        bad.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> GameConfig.CREATOR.createFromParcel(bad));
        bad.recycle();
    }

    @Test
    public void loadTrackerKeepsEachThreadsFirstReport() {
        LoadTracker tracker = new LoadTracker();
        // Before `start`, `markPending` has no effect; after it, `pending` becomes true.
        tracker.markPending();
        assertFalse(tracker.pending);
        tracker.start(null, new SystemInit(), 60, 16, 1);
        tracker.markPending();
        assertTrue(tracker.pending);
        ThreadLoad a = new ThreadLoad();
        a.tid = 5;
        a.priority = 1;
        tracker.updateLoads(new ThreadLoad[]{a}, 1);
        ThreadLoad again = new ThreadLoad();
        again.tid = 5;
        again.priority = 9;
        // Count 1 limits reading to the first entry. A second report for tid 5 does not replace
        // the first, so priority stays 1.
        tracker.updateLoads(new ThreadLoad[]{again, null}, 1);
        assertEquals(1, tracker.threadLoads.get(5).priority);
        assertTrue(tracker.hasLoads);
        // The third part is padded to five digits: 3 becomes "00003".
        assertEquals("1.2.00003", new Version(1, 2, 3).formatVersion());
    }

    public static class Element {}

    /**
     * A class with only a private constructor, which the pool cannot build, so `prefill` makes
     * nothing.
     */
    public static class Unmakeable {
        private Unmakeable() {}
    }

    @Test
    public void poolCachesArraysPerSizeAndReusesSpares() {
        // A pool with capacity 4 whose elements and arrays are built from the given classes.
        ObjectPool<Element> pool = new ObjectPool<>(4, Element.class, Element[].class);
        assertEquals(2, pool.prefill(2));
        Element first = pool.getCached(0), second = pool.getCached(1);
        assertEquals(2, pool.prefill(2));
        assertSame(first, pool.getCached(0));           // the same size hands out the same array
        // Asking for size 1 hands back `second`, the element left after the earlier size-2 fill.
        assertEquals(1, pool.prefill(1));
        assertSame(second, pool.getCached(0));
        assertEquals(2, pool.prefill(2));
        assertSame(second, pool.getCached(0));
        assertSame(first, pool.getCached(1));           // the last spare is reused too
        // After these fills, `size()` is expected to be 0, and an index outside the last fill
        // gives null.
        assertEquals(0, pool.size());
        assertNull(pool.getCached(5));

        // Sizes above the capacity are cut to 4; negative sizes fill nothing and return 0.
        assertEquals(4, pool.prefill(6));               // clamped to the capacity
        assertEquals(0, pool.prefill(-1));              // out of range
        assertEquals(0, new ObjectPool<>(2, Unmakeable.class, Unmakeable[].class).prefill(1));
    }
}
