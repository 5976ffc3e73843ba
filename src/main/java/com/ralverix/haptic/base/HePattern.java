package com.ralverix.haptic.base;

class HePattern {
    final HapticEngineImpl owner;

    int version;
    Event[] events;

    HePattern(HapticEngineImpl owner) {
        this.owner = owner;
    }

    /**
     * Only continuous and transient types add size. Any other type adds nothing, and the
     * arraycopy in toIntArray then throws.
     */
    int computeSize() {
        int size = 0;
        for(Event event: events) {
            // A continuous type must be a ContinuousEvent, or this cast throws.
            if (event.type == HapticEngineImpl.EVENT_TYPE_CONTINUOUS) {
                ContinuousEvent cEvent = (ContinuousEvent) event;
                size += (8 + 3 * cEvent.pointNum);
            }
            if (event.type == HapticEngineImpl.EVENT_TYPE_TRANSIENT){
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
        tmp[0] = type;
        tmp[1] = this.version;
        tmp[2] = this.events.length;
        int offset = 3;

        for(Event event: this.events) {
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
