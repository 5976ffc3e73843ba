/*
 * Checks RxTx against Android's TrafficStats for this process's uid: the raw byte totals, the
 * information string and, after the sampler has ticked, the per-second values in KB.
 */
package com.gallafen.pm02;

import android.net.TrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RxTxTest {
    @Test
    public void samplerGivesPerSecondDeltasAndTotals() throws Exception {
        int uid = android.os.Process.myUid();
        double rx = TrafficStats.getUidRxBytes(uid), tx = TrafficStats.getUidTxBytes(uid);
        // The tolerance is 0, so the totals must match the TrafficStats readings exactly.
        assertArrayEquals(new double[]{rx, tx}, RxTx.getCurrentRxTx(uid), 0);
        assertEquals("Get Information Method : " + uid, RxTx.GetInformation(uid));
        Thread.sleep(1500);
        // The first tick's delta is the whole total, in KB.
        assertEquals(rx / 1024, RxTx.Rxper(), 1e-9);
        // Dividing by 1024 turns bytes into KB, so 2048 bytes becomes 2.0, compared here within
        // 1e-9.
        assertEquals(tx / 1024, RxTx.Txper(), 1e-9);
    }
}
