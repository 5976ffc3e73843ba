package com.ralverix.haptic.base;

/**
 * A short tap: 7 ints, the size HePattern.computeSize counts for type 4097.
 */
class TransientEvent extends Event {
    TransientEvent(HapticEngineImpl engine) {
        super(engine);
    }

    @Override
    int[] toIntArray() {
        return new int[]{type, 5, vibId, relativeTime, intensity, freq, duration};
    }
}
