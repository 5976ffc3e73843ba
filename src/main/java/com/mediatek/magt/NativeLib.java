package com.mediatek.magt;

/**
 * Bridge into the native MAGT library, which MAGTInitProvider loads before calling it.
 */
public final class NativeLib {
    private NativeLib() {}

    /**
     * Hands the app's init data (package name, signature, features) to the native side.
     * Returns 0 when it is accepted, a negative error code otherwise.
     */
    public static native int initMAGTNativeData(SystemInit init);
}
