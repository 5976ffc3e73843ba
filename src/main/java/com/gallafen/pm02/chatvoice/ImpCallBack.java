/*
 * Receives the voice SDK's recording, playback, download, upload and translation results and
 * relays each one to the Unity object GameManager as a single pipe-separated string. Each callback
 * turns its success flag or error code into an integer status, taken from an enum ordinal or from
 * defaultError. It also strips the directory from the file path before formatting. One lazily
 * created instance is shared through getInstance.
 */
package com.gallafen.pm02.chatvoice;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.unity3d.player.UnityPlayer;

public class ImpCallBack implements NgVoiceCallback {
    private static ImpCallBack sInstance;
    /**
     * Status sent for failures not mapped to an enum constant; 99 lies outside both enums' ordinal
     * ranges, 0–6 and 0–4.
     */
    private static int defaultError = 99;
    /**
     * Only ordinals are sent, so reordering constants changes the numbers Unity receives: OK is 0,
     * Err_Short is 2, Err_File is 3.
     */
    enum RecorderStatus {
        NtUniSdkAmrRecorder_Status_OK,
        NtUniSdkAmrRecorder_Status_Err_Recording,
        NtUniSdkAmrRecorder_Status_Err_Short,
        NtUniSdkAmrRecorder_Status_Err_File,
        NtUniSdkAmrRecorder_Status_Err_Authorization,
        NtUniSdkAmrRecorder_Status_Err_Cancel,
        NtUniSdkAmrRecorder_Status_Err_Not_Amr
    }

    /**
     * Err_Network has ordinal 3 and is used for every failed upload or download.
     */
    enum TranslateStatus {
        NtUniSdkAmrTranslator_Status_OK,
        NtUniSdkAmrTranslator_Status_Err_File,
        NtUniSdkAmrTranslator_Status_Err_Server,
        NtUniSdkAmrTranslator_Status_Err_Network,
        NtUniSdkAmrTranslator_Status_Err_UnKnown
    }

    public static ImpCallBack getInstance() {
        if (sInstance == null) {
            synchronized (ImpCallBack.class) {
                if (sInstance == null) {
                    sInstance = new ImpCallBack();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onRequestPermissions(boolean permission) {

    }

    @Override
    public void onRecordFinish(boolean bOk, String savePath, float duration, String errorCode) {
        int status;
        if (bOk) {
            status = RecorderStatus.NtUniSdkAmrRecorder_Status_OK.ordinal();
        } else {
            // A switch on a String throws NullPointerException when errorCode is null here.
            // "exception" and any unlisted code both fall through to 99.
            switch (errorCode) {
                case "create_file_error":
                    status = RecorderStatus.NtUniSdkAmrRecorder_Status_Err_File.ordinal();
                    break;
                case "short_time":
                    status = RecorderStatus.NtUniSdkAmrRecorder_Status_Err_Short.ordinal();
                    break;
                case "exception":
                default:
                    status = defaultError;
            }
        }
        // lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole path;
        // "/a/b/v.amr" becomes "v.amr".
        String fileName = savePath.substring(savePath.lastIndexOf("/") + 1);
        // The full path follows the duration after a colon, e.g.
        // status=0|fileName=v.amr|duration=3.500000:/a/b/v.amr. %f uses the default locale, so the
        // decimal separator can differ.
        sendU3dMessage("onRecordFinished", String.format("status=%d|fileName=%s|duration=%f:%s", status, fileName, duration, savePath));
    }

    @Override
    public void onPlaybackFinish(boolean bOk) {
        int status;
        status = bOk ? RecorderStatus.NtUniSdkAmrRecorder_Status_OK.ordinal() : defaultError;
        sendU3dMessage("onPlayFinished", String.format("status=%d|fileName={0}", status));
    }

    @Override
    public void onDownloadFinish(boolean bOk, String text, String localFile) {
        int status;
        String message = text;
        if (bOk) {
            status = TranslateStatus.NtUniSdkAmrTranslator_Status_OK.ordinal();
        } else {
            status = TranslateStatus.NtUniSdkAmrTranslator_Status_Err_Network.ordinal();
            // On failure the key field is sent empty rather than carrying the SDK's text.
            message = "";
        }
        String fileName = localFile.substring(localFile.lastIndexOf("/") + 1);
        sendU3dMessage("onDownloadFinished", String.format("status=%d|fileName=%s|key=%s", status, fileName, message));
    }

    @Override
    public void onUploadFinish(boolean bOk, String localFile, String remoteFile) {
        int status;
        String message = remoteFile;
        if (bOk) {
            status = TranslateStatus.NtUniSdkAmrTranslator_Status_OK.ordinal();
        } else {
            status = TranslateStatus.NtUniSdkAmrTranslator_Status_Err_Network.ordinal();
            message = "";
        }
        String fileName = localFile.substring(localFile.lastIndexOf("/") + 1);
        sendU3dMessage("onUploadFinished", String.format("status=%d|fileName=%s|key=%s", status, fileName, message));
    }

    @Override
    public void onTranslateFinish(String errorCode, String content) {
        // Status is 0 whatever errorCode holds; errorCode travels in the key field for Unity to
        // inspect.
        int status = TranslateStatus.NtUniSdkAmrTranslator_Status_OK.ordinal();
        sendU3dMessage("onTranslateFinished", String.format("status=%d|message=%s|key=%s", status, content, errorCode));
    }

    public void sendU3dMessage(String methodName, String methodParams) {
        // Calls the named method on the scene object GameManager with the string as its one
        // argument.
        UnityPlayer.UnitySendMessage("GameManager", methodName, methodParams);
    }
}
