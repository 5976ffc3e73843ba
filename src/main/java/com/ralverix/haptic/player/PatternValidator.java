package com.ralverix.haptic.player;

import com.ralverix.haptic.duration.multi.MultiPatternDuration;
import com.ralverix.haptic.duration.multi.PatternListItem;

/**
 * Checks that a parsed version 2 pattern can be played: version 2, at least one list, each list
 * starting at or after 0 and holding its pattern.
 */
public class PatternValidator {
    public static boolean isValid(MultiPatternDuration pattern) {
        if (pattern == null || pattern.metadata == null || pattern.metadata.version != 2
                || pattern.patternList == null || pattern.patternList.isEmpty()) {
            return false;
        }
        for (PatternListItem list : pattern.patternList) {
            if (list == null || list.absoluteTime < 0 || list.pattern == null) return false;
        }
        return true;
    }
}
