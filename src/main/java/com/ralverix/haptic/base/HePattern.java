package com.ralverix.haptic.base;

import java.util.Arrays;

class HePattern {
    final HapticEngineImpl owner;

    int version;
    Event[] events;

    HePattern(HapticEngineImpl og) {
        this.owner = og;
    }

    /**
     * Only types 4096 and 4097 add size. Any other type adds nothing, and the arraycopy in
     * toIntArray then throws.
     */
    int computeSize() {
        int size = 0;
        Event[] data = events;
        for(Event event: data) {
            // Type 4096 must be a ContinuousEvent, or this cast throws.
            if (event.type == 4096) {
                ContinuousEvent cEvent = (ContinuousEvent) event;
                size += (8 + 3 * cEvent.pointNum);
            }
            if (event.type == 4097){
                size += 7;
            }

        }
        return size;
    }

    /**
     * Header is type, version and event count, then each event's ints. One two-point continuous
     * event gives 3 + 14 = 17.
     */
    int[] toIntArray(int type) {
        int[] tmp = new int[getTotalLength()];
        Arrays.fill(tmp, 0);
        tmp[0] = type;
        tmp[1] = this.version;
        tmp[2] = this.events.length;
        int offset = 3;
        Event[] eventList = this.events;

        for(Event event: eventList) {
            int[] b1 = event.toIntArray();
            System.arraycopy(b1, 0, tmp, offset, b1.length);
            offset += b1.length;
        }

        return tmp;
    }

    int getTotalLength() {
        return 3 + this.computeSize();
    }
}
