/*
 * Base for pattern events: it holds the fields that every event kind shares and leaves flattening
 * into ints to subclasses.
 */
package com.ralverix.haptic.base;

abstract class Event {
    final HapticEngineImpl owner;
    int type;
    int reserved;
    int vibId;
    int relativeTime;
    int intensity;
    int freq;
    int duration;
    /**
     * ContinuousEvent writes type first, then a length slot, then the remaining fields in
     * declaration order.
     */
    abstract int[] toIntArray();

    @Override
    public String toString() {
        return "Event{" +
                "mType=" + type +
                ", mVibId=" + vibId +
                ", mRelativeTime=" + relativeTime +
                ", mIntensity=" + intensity +
                ", mFreq=" + freq +
                ", mDuration=" + duration +
                '}';
    }
    Event(HapticEngineImpl owner){
        this.owner = owner;
    }
}
