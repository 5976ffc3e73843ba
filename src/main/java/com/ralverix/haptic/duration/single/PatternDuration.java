package com.ralverix.haptic.duration.single;

import com.ralverix.haptic.duration.model.EventInfo;
import com.ralverix.haptic.duration.model.HeInfo;
import com.ralverix.haptic.duration.model.PatternEntry;

import java.util.ArrayList;

/**
 * Computes the run time of a vibration pattern from its last event.
 */

public class PatternDuration implements HeInfo {
    public PatternMetadata root;
    public ArrayList<PatternEntry> segments;

    @Override
    public int getVersion() {
        return root.version;
    }

    @Override
    public int getDuration() {
        int totalDuration = 0;
        try {
            // Only the last entry is read. An empty or null list throws here, the catch below
            // swallows it, and 0 is returned.
            PatternEntry segment = segments.get(segments.size() -1);
            EventInfo patternInfo = segment.event;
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
