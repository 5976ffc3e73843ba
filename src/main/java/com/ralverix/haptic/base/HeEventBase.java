/*
 * Base for He pattern events, holding the type, timing and strength fields that subclasses flatten
 * into int arrays.
 */
package com.ralverix.haptic.base;

abstract class HeEventBase {
    int eventType;
    int relativeTime;
    int intensity;
    int frequency;
    int duration;

    /**
     * intensity and frequency are not set here; subclasses assign them, or they stay 0.
     */
    public HeEventBase(int eventType, int relativeTime, int duration) {
        this.eventType = eventType;
        this.relativeTime = relativeTime;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "PatternHeEventBase{" +
                "mEventType=" + eventType +
                ", mRelativeTime=" + relativeTime +
                ", mDuration=" + duration +
                '}';
    }
    abstract int[] toIntArray();
}
