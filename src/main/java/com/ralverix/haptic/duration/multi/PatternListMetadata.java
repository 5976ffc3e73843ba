/*
 * Metadata of a version 2 pattern, whose version parseHe20 fills and toJson writes.
 */
package com.ralverix.haptic.duration.multi;

public class PatternListMetadata {
    public int version;
}
