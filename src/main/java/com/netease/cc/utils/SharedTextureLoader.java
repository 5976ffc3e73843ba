package com.netease.cc.utils;

/**
 * Loads the shared-texture native library once.
 */
public class SharedTextureLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("sharedtexture");
            loaded = true;
        }
    }
}
