package com.netease.cc.videoedit.ffmpeg;

import java.io.File;

public class FileUtil {
    public static boolean checkFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /**
     * Creates the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
