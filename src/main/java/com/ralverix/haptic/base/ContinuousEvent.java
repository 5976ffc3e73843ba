/*
 * Represents a continuous vibration event with a curve of points, and flattens it into an int
 * array for the engine.
 */
package com.ralverix.haptic.base;

import java.util.Arrays;

class ContinuousEvent extends Event {
    final HapticEngineImpl parent;

    int pointNum;
    CurvePoint[] points;

    ContinuousEvent(HapticEngineImpl engine) {
        super(engine);
        this.parent = engine;
    }
    
    @Override
    int[] toIntArray() {
        // Eight header ints come first, then three per point (time, intensity, frequency);
        // HePattern.computeSize sizes its buffer with the same 8 + 3 * pointNum formula.
        int[] b = new int[8 + 3 * this.pointNum];
        b[0] = this.type;
        // Counts the ints after the type slot and this slot, so two points give an array of length
        // 14 and 12 here.
        b[1] = b.length - 2;
        b[2] = this.vibId;
        b[3] = this.relativeTime;
        b[4] = this.intensity;
        b[5] = this.freq;
        b[6] = this.duration;
        b[7] = this.pointNum;
        int index = 8;
    
        // points must hold at least pointNum entries, or this loop throws.
        for(int pointIndex = 0; pointIndex < this.pointNum; ++pointIndex) {
            b[index] = this.points[pointIndex].time;
            ++index;
            b[index] = this.points[pointIndex].intensity;
            ++index;
            b[index] = this.points[pointIndex].frequency;
            ++index;
        }
    
        return b;
    }

    @Override
    public String toString() {
        return "Continuous{" +
                "mPointNum=" + pointNum +
                ", mPoint=" + Arrays.toString(points) +
                '}';
    }
}
