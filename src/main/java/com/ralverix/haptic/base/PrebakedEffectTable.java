/*
 * Looks up prebaked effect names and pattern strings by integer id in two static maps that are
 * filled when the class loads.
 */
package com.ralverix.haptic.base;

import android.util.Log;

import java.util.HashMap;

public class PrebakedEffectTable {
    private static final String logTag = "PrebakedEffect";

    private final static HashMap<Integer, String> nameById = new PrebakedEffectNames();

    public static String getEffectNameById(int effectId) {
        if (DebugConfig.DEBUG) Log.d(logTag, "getPreBakedEffectNameById:" + effectId);
        // HashMap.get returns null for an id that is not in the table, so callers must handle
        // null.
        return nameById.get(effectId);
    }

    private final static HashMap<Integer, String> patternById = new PrebakedEffectPatterns();

    public static String getPatternById(int effectId) {
        if (DebugConfig.DEBUG) Log.d(logTag, "getPatternById:" + effectId);
        return patternById.get(effectId);
    }

}
