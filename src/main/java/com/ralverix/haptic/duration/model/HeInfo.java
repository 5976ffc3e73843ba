package com.ralverix.haptic.duration.model;

/**
 * A parsed HE pattern: its format version and its run time in milliseconds.
 */
public interface HeInfo {
    int getVersion();

    int getDuration();
}
