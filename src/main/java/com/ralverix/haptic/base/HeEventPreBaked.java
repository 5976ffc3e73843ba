/*
 * A prebaked He event that sets all five base fields and serializes them to ints.
 */
package com.ralverix.haptic.base;

class HeEventPreBaked extends HeEventBase {

    HeEventPreBaked(int eventType, int relativeTime, int duration, int intensity, int frequency) {
        super(eventType, relativeTime, duration);
        this.intensity = intensity;
        this.frequency = frequency;
    }

    @Override
    public int[] toIntArray() {
        // The array has 17 slots. The first five hold type, relative time, intensity, frequency
        // and duration in that order, and the other twelve stay 0.
        int[] tmp = new int[17];
        tmp[0] = eventType;
        tmp[1] = relativeTime;
        tmp[2] = intensity;
        tmp[3] = frequency;
        tmp[4] = duration;
        return tmp;
    }

    @Override
    public String toString() {
        return "PatternHeEventPreBaked{" +
                "mEventType=" + eventType +
                ", mRelativeTime=" + relativeTime +
                ", mDuration=" + duration +
                ", mIntensity=" + intensity +
                ", mFrequency=" + frequency +
                '}';
    }
}
