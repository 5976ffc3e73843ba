/*
 * Holds the HE JSON texts used by the haptic and joystick tests, so both parse the same events. V1
 * is a single pattern, V2 a list of patterns with absolute start times, and taps builds version 2
 * texts of any length for tests of package splitting.
 */
package com.ralverix.haptic.base;

/** HE texts shared by the haptics tests. */
public final class HeSamples {
    /**
     * One continuous event at 0 lasting 200 ms with intensity 80 and a four-point curve, then a
     * transient at 300 ms with intensity 60; tests edit it by exact string replacement of a curve
     * point or the Duration text, so those substrings must stay as written.
     */
    public static final String V1 = "{\"Metadata\":{\"Version\":1},\"Pattern\":["
            + "{\"Event\":{\"Type\":\"continuous\",\"RelativeTime\":0,\"Duration\":200,\"Parameters\":{\"Intensity\":80,"
            + "\"Frequency\":50,\"Curve\":[{\"Time\":0,\"Intensity\":0,\"Frequency\":0},{\"Time\":50,\"Intensity\":0.5,"
            + "\"Frequency\":10},{\"Time\":150,\"Intensity\":1,\"Frequency\":-10},{\"Time\":200,\"Intensity\":0,\"Frequency\":0}]}}},"
            + "{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":300,\"Parameters\":{\"Intensity\":60,\"Frequency\":40}}}]}";

    /**
     * Two lists: a transient at absolute 0, and at absolute 1000 a continuous event at relative
     * 100 lasting 200 ms followed by a transient at relative 0.
     */
    public static final String V2 = "{\"Metadata\":{\"Version\":2},\"PatternList\":["
            + "{\"AbsoluteTime\":0,\"Pattern\":[{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":0,"
            + "\"Parameters\":{\"Intensity\":70,\"Frequency\":30}}}]},"
            + "{\"AbsoluteTime\":1000,\"Pattern\":[{\"Event\":{\"Type\":\"continuous\",\"RelativeTime\":100,\"Duration\":200,"
            + "\"Parameters\":{\"Intensity\":90,\"Frequency\":60,\"Curve\":[{\"Time\":0,\"Intensity\":0,\"Frequency\":0},"
            + "{\"Time\":50,\"Intensity\":1,\"Frequency\":0},{\"Time\":150,\"Intensity\":1,\"Frequency\":0},"
            + "{\"Time\":200,\"Intensity\":0,\"Frequency\":0}]}}},"
            + "{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":0,\"Parameters\":{\"Intensity\":50,\"Frequency\":20}}}]}]}";

    /** A version 2 pattern of count transient taps, 10 ms apart, in one list starting at start. */
    public static String taps(int start, int count) {
        StringBuilder sb = new StringBuilder("{\"Metadata\":{\"Version\":2},\"PatternList\":[{\"AbsoluteTime\":" + start
                + ",\"Pattern\":[");
        // Taps sit at relative 0, 10, 20 ms and so on, with a comma before every event but the
        // first; a count of 0 leaves the pattern array empty.
        for (int i = 0; i < count; i++) {
            sb.append(i > 0 ? "," : "").append("{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":").append(i * 10)
                    .append(",\"Parameters\":{\"Intensity\":50,\"Frequency\":20}}}");
        }
        return sb.append("]}]}").toString();
    }
}
