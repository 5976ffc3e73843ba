package com.ralverix.haptic.duration.common;

import java.util.ArrayList;

/**
 * One entry of an HE pattern: its event, with the event's parameters and curve.
 */
public class PatternItem {
    public Event event;

    public static class Event {
        /** "transient" or "continuous". */
        public String type;
        public int relativeTime;
        public int duration;
        public int waveType;
        public Parameters parameters;
    }

    public static class Parameters {
        public int intensity;
        public int frequency;
        public ArrayList<CurvePoint> curve;
    }

    public static class CurvePoint {
        public int time;
        /** Scale of the event intensity, 0..1. */
        public float intensity;
        public int frequency;
    }
}
