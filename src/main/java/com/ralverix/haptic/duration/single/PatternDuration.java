package com.ralverix.haptic.duration.single;

import com.ralverix.haptic.duration.common.PatternItem;
import com.ralverix.haptic.duration.model.HeInfo;

import java.util.ArrayList;

/**
 * Computes the run time of a vibration pattern from its last event.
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
            // Only the last entry is read. An empty or null list throws here, the catch below
            // swallows it, and 0 is returned.
            PatternItem segment = pattern.get(pattern.size() -1);
            PatternItem.Event patternInfo = segment.event;
            if ("continuous".equals(patternInfo.type)) {
                // Example: a continuous event at 100 ms that lasts 200 ms gives 300.
                totalDuration = patternInfo.relativeTime + patternInfo.duration;
            } else {
                totalDuration = 48 + patternInfo.relativeTime;//default 48ms
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDuration;
    }
}
