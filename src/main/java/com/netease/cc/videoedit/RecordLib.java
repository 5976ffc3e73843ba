/*
 * Exposes the native recording library to Java: a static block loads it, public native methods set
 * up, start, feed and stop recordings, and one Java method applies a JSON configuration through
 * private native setters. The frame methods take raw byte arrays with an explicit byte count and
 * timestamps, and GetConfig and initVideoSpsPps hand back an int from native code.
 */
package com.netease.cc.videoedit;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordLib {
	static {
        try {
            System.loadLibrary("recordlib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native void Command(String command);


    public static native void Init(boolean enableLog, String recordPath, String uploadPath);

    public static native void UnInitRecord();

    public static native void StartRecord(int sourceType, String dir, String baseName, int width, int height,
                                         int capacity, long baseNum, long startPts, String outputType);
    public static native void StopRecord(int isRecordSuccess);

    public static native void TestPlaceHolder(int sourceType, String dir, String baseName, int width, int height,
                                          int capacity, long baseNum, long startPts, String outputType);



    public static native void initRecordParam(int recordWidth, int recordHeight, int recordFps, int recordBitrate, int sampleRate, int channels);
    public static native void addVideoFrame(byte[] data, int frameLength, long timestamp, long cts, boolean isKeyFrame);

    public static native void addAudioFrame(byte[] data, int frameLength, long timestamp, long cts);

    public static native int initVideoSpsPps(byte[] data, int frameLength);
    public static native int GetConfig(String configName);

    private static native void EnableCloudStorage(boolean enable);
    private static native void SetCacheMs(int cacheMs);
    private static native void SetRecordDir(String uploadDir);
    private static native void SetMaxFileCount(int maxGlobalFileCount, int maxHighlightFileCount, int maxDeathReplayFileCount);
    private static native void SetToken(String token);
    private static native void SetPlayerId(String token, int signedAppId);
    public static native void RecordBattleList(String listStr);
    /**
     * Reads all eight keys before calling any setter, so a missing or mistyped key returns false
     * with nothing applied. Once every key is read, the settings go to native code in a fixed
     * order and the method returns true. The private setters are reachable only through this
     * method.
     */
    public static boolean RecordExecuteCommand(JSONObject commandObject){
        try {
            int cacheMs = commandObject.getInt("cacheMs");
            String recordDir = commandObject.getString("dir");
            int maxGlobalFileCount = commandObject.getInt("globalCount");
            int maxHighlightFileCount = commandObject.getInt("highlightCount");
            int maxDeathReplayCount = commandObject.getInt("deathReplayCount");
            String token = commandObject.getString("token");
            String playerId = commandObject.getString("playerId");
            boolean enableCloudStorage = commandObject.getBoolean("enableCloudStorage");

            RecordLib.SetCacheMs(cacheMs);
            RecordLib.SetRecordDir(recordDir);
            RecordLib.SetMaxFileCount(maxGlobalFileCount, maxHighlightFileCount, maxDeathReplayCount);
            RecordLib.SetToken(token);
            // The player id is passed with a fixed second argument of 1001, the same on every
            // call.
            RecordLib.SetPlayerId(playerId, 1001);
            RecordLib.EnableCloudStorage(enableCloudStorage);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }
}
