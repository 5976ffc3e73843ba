/*
 * Exposes the codec to callers. The conversion and dump methods call JoystickDataCodec inside a
 * catch of any Throwable, print the stack trace and return null, so null means either rejected
 * input or a thrown error. The packet-map method passes results, nulls included, straight through.
 */
package com.ralverix.haptic.joystick;

import java.io.File;
import java.util.LinkedHashMap;

public class JoystickUtils {
    private static final String TAG = "JoystickUtils";

    public static byte[] RICHTAP_PKG_HEAD_FROM_JOYSTICK                 = new byte[]{(byte)0x70, (byte)0x70};
    public static byte[] RICHTAP_QUERY_PKG_TO_JOYSTICK                  = new byte[]{(byte)0xF0, (byte)0xF0};
    /**
     * Laid out like an encodeHeRoot10 packet: HEAD_V1, count 1, TYPE_TRANSIENT, then a zero time,
     * frequency and intensity.
     */
    public static byte[] RICHTAP_STOP_VIBRATION_PKG_TO_JOYSTICK         = new byte[]{(byte)0xE1, (byte)0xE1, (byte)0x01, (byte)0x10, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    public static void setJoystickInfo(byte[] info){
    }

    public static byte[] getDataPackageToUpdateParameter(int effectID, int type, int... value) {
        return null;
    }

    /**
     * Returns the start-time keyed packet map unchanged, including null results; exceptions are
     * not caught here.
     */
    public static LinkedHashMap<Long, byte[]> getDataPackagesFromHEString(String string) {
        return JoystickDataCodec.parseDataPackages(string);
    }

    public static LinkedHashMap<Long, Integer> getRumbleParamsFromHEString(String string) {
        return null;
    }

    public static byte[] convertHe10FileToBytes(File file) {
        byte[] result = null;
        try {
            result = JoystickDataCodec.loadHe10File(file);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] convertHe10StringToBytes(String string) {
        byte[] result = null;
        try {
            result = JoystickDataCodec.parseHe10String(string);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on an exception and an empty string for null or empty input.
     */
    public static String dumpHe10Bytes(byte[] He10Bytes) {
        String s = null;
        try {
            s = JoystickDataCodec.describeBytes(He10Bytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return s;
    }
}
