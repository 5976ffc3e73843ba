/*
 * Decides whether native logging should be on by reading a properties file at a fixed path on
 * external storage.
 */
package com.netease.cc.videoedit;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigHelper {
    public static String CCR_ENABLE_LOG = "ccr_enable_native_log";

    private static boolean mEnableLog = false;

    private static String mLogConfigPath="/sdcard/CCR.properties";


    /**
     * Rereads the file on every call and resets mEnableLog first, so a missing file, a read error
     * or an absent key yields false; only the exact value "1" turns logging on.
     */
    public static boolean getLogEnable(){
        mEnableLog =false;

        Properties properties = new Properties();
        File pFile = new File(mLogConfigPath);
        if (pFile == null || !pFile.exists()) {
            Log.d("CCR", "videoedit. Read config. null file.");
            return false;
        }

        try (InputStream is = new FileInputStream(pFile)) {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if(properties.getProperty(CCR_ENABLE_LOG)!=null){
            mEnableLog = properties.getProperty(CCR_ENABLE_LOG).equals("1");
        }

        Log.d("CCR", "Read config. ccr_enable_native_log="+mEnableLog);

        return mEnableLog;
    }

}
