package com.prinovik.iris.mvdlibrary;

/**
 * Frame-rate conversion modes, one bit each so they can be combined into a support mask.
 */
public class FRCMode {
    public static final int FRC_X7_SINGLE_CH_IMV = 0x01;
    public static final int FRC_X7_SINGLE_CH_EMV = 0x02;
    public static final int FRC_X7_DUAL_CH_IMV = 0x04;
    public static final int FRC_X7_DUAL_CH_EMV3 = 0x08;
}
