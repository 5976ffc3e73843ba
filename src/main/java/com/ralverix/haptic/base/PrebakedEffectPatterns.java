package com.ralverix.haptic.base;

import java.util.HashMap;

/**
 * HE patterns of the prebaked effects 10001..10050: one transient tap each, the intensity rising
 * with the id and the frequency cycling through five steps.
 */
class PrebakedEffectPatterns extends HashMap<Integer, String> {
    static final int FIRST_ID = 10001;
    static final int LAST_ID = 10050;

    PrebakedEffectPatterns() {
        for (int id = FIRST_ID; id <= LAST_ID; id++) {
            int n = id - FIRST_ID;
            put(id, "{\"Metadata\":{\"Version\":1},\"Pattern\":[{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":0,"
                    + "\"Parameters\":{\"Intensity\":" + (50 + n) + ",\"Frequency\":" + (20 * (n % 5) + 10) + "}}}]}");
        }
    }
}
