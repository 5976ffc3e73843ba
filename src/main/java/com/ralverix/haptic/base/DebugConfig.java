package com.ralverix.haptic.base;

public class DebugConfig {
    /** Turns on the engine's debug logs. */
    public static boolean DEBUG = false;
}
