/*
 * Holds an immutable major, minor and patch triple; formatVersion renders 1, 2, 3 as "1.2.00003".
 */
package com.mediatek.magt;

public final class Version {
    public Version(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public final int major, minor, patch;

    public String formatVersion(){
        return String.format("%d.%d.%05d", major, minor, patch);
    }
}
