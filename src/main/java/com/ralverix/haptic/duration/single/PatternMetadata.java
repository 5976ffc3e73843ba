/*
 * Metadata of a version 1 pattern, whose version parseHe10 fills and toJson writes.
 */
package com.ralverix.haptic.duration.single;

public class PatternMetadata {
    public int version;
}
