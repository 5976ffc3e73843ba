package com.ralverix.haptic.duration.single;

import com.ralverix.haptic.duration.common.PatternItem;
import com.ralverix.haptic.duration.model.HeInfo;

import java.util.ArrayList;

/**
 * Computes the run time of a vibration pattern from its latest-ending event.
 */

public class PatternDuration implements HeInfo {
    public PatternMetadata metadata;
    public ArrayList<PatternItem> pattern;

    @Override
    public int getVersion() {
        return metadata.version;
    }

    @Override
    public int getDuration() {
        int totalDuration = 0;
        try {
            // Entries may overlap, so the latest end time counts, not the end of the last entry.
            // An empty list gives 0; a null list throws, the catch below swallows it, and 0 is
            // returned.
            for (PatternItem segment : pattern) {
                PatternItem.Event patternInfo = segment.event;
                int duration;
                if ("continuous".equals(patternInfo.type)) {
                    // Example: a continuous event at 100 ms that lasts 200 ms gives 300.
                    duration = patternInfo.relativeTime + patternInfo.duration;
                } else {
                    duration = 48 + patternInfo.relativeTime;//default 48ms
                }
                if (duration > totalDuration) totalDuration = duration;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDuration;
    }
}
