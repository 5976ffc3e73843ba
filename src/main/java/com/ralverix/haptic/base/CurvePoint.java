package com.ralverix.haptic.base;

/**
 * One point of a continuous event's curve, as the device takes it: intensity 0..100.
 */
class CurvePoint {
    int time;
    int intensity;
    int frequency;

    CurvePoint(int time, int intensity, int frequency) {
        this.time = time;
        this.intensity = intensity;
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "CurvePoint{" + time + "," + intensity + "," + frequency + '}';
    }
}
