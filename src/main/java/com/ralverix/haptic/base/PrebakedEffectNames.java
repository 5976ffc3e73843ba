/*
 * Maps each prebaked id in PrebakedEffectPatterns' range to a one-based name, so 10001 becomes
 * "prebaked_1" and 10050 becomes "prebaked_50".
 */
package com.ralverix.haptic.base;

import java.util.HashMap;

/**
 * Names of the prebaked effects 10001..10050: "prebaked_1" .. "prebaked_50".
 */
class PrebakedEffectNames extends HashMap<Integer, String> {
    PrebakedEffectNames() {
        for (int id = PrebakedEffectPatterns.FIRST_ID; id <= PrebakedEffectPatterns.LAST_ID; id++) {
            put(id, "prebaked_" + (id - PrebakedEffectPatterns.FIRST_ID + 1));
        }
    }
}
