/* Stand-in for the NgVoice SDK's result callback (outside code, not had here). */
package com.netease.unisdk.ngvoice;

public interface NgVoiceCallback {
    void onRequestPermissions(boolean permission);
    void onRecordFinish(boolean bOk, String savePath, float duration, String errorCode);
    void onPlaybackFinish(boolean bOk);
    void onDownloadFinish(boolean bOk, String text, String localFile);
    void onUploadFinish(boolean bOk, String localFile, String remoteFile);
    void onTranslateFinish(String errorCode, String content);
}
