package com.ralverix.haptic.duration.multi;

import com.ralverix.haptic.duration.model.HeInfo;
import com.ralverix.haptic.duration.common.PatternItem;

import java.util.ArrayList;

/**
 * Computes the run time of a pattern list from the latest-ending event of its last item.
 */

public class MultiPatternDuration implements HeInfo {
    public PatternListMetadata metadata;
    public ArrayList<PatternListItem> patternList;

    @Override
    public int getVersion() {
        return metadata.version;
    }

    @Override
    public int getDuration() {
        int totalDuration = 0;
        try {
            // An empty or null list throws here and the method returns 0.
            PatternListItem segment = patternList.get(patternList.size() -1);//get the last one
            int tempMaxDuration =0;
            // Entries may overlap, so the latest end time counts, not the end of the final entry.
            // With no entries the result is just absoluteTime.
            for(PatternItem patternInfo:segment.pattern){
                int duration;
                // A null type throws, so the whole duration becomes 0.
                if (patternInfo.event.type.equals("continuous")) {
                    duration = patternInfo.event.relativeTime + patternInfo.event.duration;
                } else {
                    duration = 48 + patternInfo.event.relativeTime;//default 48ms
                }
                if(duration>tempMaxDuration){
                    tempMaxDuration=duration;
                }
            }

            // Example: entries ending at 300 and 148 with absoluteTime 1000 give 1300.
            totalDuration = tempMaxDuration + segment.absoluteTime ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDuration;
    }
}
