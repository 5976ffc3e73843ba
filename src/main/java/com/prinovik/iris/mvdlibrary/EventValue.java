package com.prinovik.iris.mvdlibrary;

/**
 * Events passed to the native handler. User FRC states lie below IRIS_SYS_CTRL_BASE; system
 * control events lie at or above it and outside the 0x10000 (sd layers) and 0x20000 groups.
 */
public class EventValue {
    public static final int ERROR_NO_INIT = -1;
    public static final int ERROR_PARAM = -2;

    public static final int IRIS_USER_STATE_FRC = 1;
    public static final int IRIS_USER_STATE_FRC_ON = 2;
    public static final int IRIS_USER_STATE_FRC_OFF = 3;

    public static final int IRIS_SYS_CTRL_BASE = 0x100;
    public static final int IRIS_SYS_CTRL_ON = 0x101;
    public static final int IRIS_SYS_CTRL_OFF = 0x102;

    public static final int IRIS_FRC_EXITED = 0x1000;
}
