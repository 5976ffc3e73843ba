/*
 * Tests conversion of HE texts into the byte packages sent to a joystick. Version 1 text becomes
 * one byte array of two leading bytes, an event count and the encoded events; version 2 text
 * becomes a map of such arrays keyed by start time, split when a package would pass its byte
 * limit. Curves with fewer than four points are left out of the encoding, and invalid input yields
 * null.
 */
package com.ralverix.haptic.joystick;

import com.ralverix.haptic.base.HeSamples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JoystickUtilsTest {
    @Test
    public void heV1BecomesOnePackageAtZero() throws Exception {
        byte[] bytes = JoystickUtils.convertHe10StringToBytes(HeSamples.V1);
        // Two leading bytes, one count byte, then 20 bytes for the two events.
        assertEquals(2 + 1 + 15 + 5, bytes.length);
        assertEquals((byte) 0xE1, bytes[0]);
        assertEquals(2, bytes[2]);
        assertEquals(JoystickDataCodec.TYPE_CONTINUOUS, bytes[3]);
        assertEquals(40, bytes[3 + 9]);                        // 0.5 of intensity 80
        LinkedHashMap<Long, byte[]> packages = JoystickUtils.getDataPackagesFromHEString(HeSamples.V1);
        assertEquals(List.of(0L), List.copyOf(packages.keySet()));
        assertArrayEquals(bytes, packages.get(0L));

        File file = File.createTempFile("hev1", ".he");
        Files.write(file.toPath(), HeSamples.V1.getBytes());
        assertArrayEquals(bytes, JoystickUtils.convertHe10FileToBytes(file));
        // The dump reads from the count byte onward, after the two leading bytes.
        String dump = JoystickUtils.dumpHe10Bytes(java.util.Arrays.copyOfRange(bytes, 2, bytes.length));
        assertTrue(dump.contains("event count:2"));
        assertTrue(dump.contains("RelativeTime:300"));
        assertEquals("", JoystickUtils.dumpHe10Bytes(null));
    }

    @Test
    public void heV2PackagesAreKeyedByAbsoluteTimeAndSplitAtTheByteLimit() {
        LinkedHashMap<Long, byte[]> packages = JoystickUtils.getDataPackagesFromHEString(HeSamples.V2);
        assertEquals(List.of(0L), List.copyOf(packages.keySet()));   // 6 + 23 + 6 bytes fit one package
        assertEquals(2 + 1 + 6 + 23 + 6, packages.get(0L).length);

        packages = JoystickUtils.getDataPackagesFromHEString(HeSamples.taps(500, 41));
        // 41 taps 10 ms apart from 500: the first 40 fill one package of 240 event bytes, and the
        // 41st, at relative 400, starts a package keyed 500 + 400 = 900.
        assertEquals(List.of(500L, 900L), List.copyOf(packages.keySet()));
        assertEquals(2 + 1 + 40 * 6, packages.get(500L).length);
        assertEquals(2 + 1 + 6, packages.get(900L).length);
        // Exactly 40 taps still fit one package, so the split only happens past 40 six-byte
        // events.
        assertEquals(1, JoystickUtils.getDataPackagesFromHEString(HeSamples.taps(0, 40)).size());
    }

    @Test
    public void shortCurvesAndInvalidInputAreDropped() {
        // Removing one of the four curve points leaves three.
        String threePoints = HeSamples.V2.replace("{\"Time\":50,\"Intensity\":1,\"Frequency\":0},", "");
        byte[] pkg = JoystickUtils.getDataPackagesFromHEString(threePoints).get(0L);
        assertEquals(2 + 1 + 6 + 6, pkg.length);                // the continuous event left out
        assertEquals(2, pkg[2]);                                // and not counted
        // The same removal in version 1 leaves only the transient counted.
        assertEquals(1, JoystickUtils.convertHe10StringToBytes(
                HeSamples.V1.replace("{\"Time\":50,\"Intensity\":0.5,\"Frequency\":10},", ""))[2]);
        // A single negative absolute time makes the whole conversion return null.
        assertNull(JoystickUtils.getDataPackagesFromHEString(HeSamples.V2.replace("\"AbsoluteTime\":1000", "\"AbsoluteTime\":-5")));
        assertNull(JoystickUtils.getDataPackagesFromHEString("{\"Metadata\":{\"Version\":3}}"));
        // A version 2 text given to the version 1 converter is rejected with null, as is a file
        // that cannot be read.
        assertNull(JoystickUtils.convertHe10StringToBytes(HeSamples.V2));
        assertNull(JoystickUtils.convertHe10FileToBytes(new File("/no/such.he")));
    }
}
