package com.prinovik.iris.mvdlibrary;

import android.os.SharedMemory;

/**
 * Super-resolution state: the mode chosen by setSRData, whether it is on, and the HESR model.
 */
public class SRState {
    public enum Mode {
        LPSR,
        HESR
    }

    public SharedMemory mModelSharedMemory;
    public boolean mSROn;
    public Mode mSRMode;
    public String mPackageName;
}
