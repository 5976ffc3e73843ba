/*
 * Stand-in for the NgVoice SDK's manager (outside code; the voice server is not rebuilt and its URL
 * is never called). One manager per process keeps the settings and the callback it is given, which
 * the SDK's recorder, player and uploader would report to.
 */
package com.netease.unisdk.ngvoice;

import android.app.Activity;
import android.util.Log;

public class NgVoiceManager {
    private static NgVoiceManager instance;
    private NgVoiceSettings settings;
    private NgVoiceCallback callback;

    public static synchronized NgVoiceManager getInstance(Activity activity) {
        if (instance == null) instance = new NgVoiceManager();
        return instance;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        Log.i("NgVoice", "settings uid=" + settings.uid + " maxDuration=" + settings.maxDuration);
        this.settings = settings;
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }

    public NgVoiceSettings getVoiceSettings() { return settings; }
    public NgVoiceCallback getCallback() { return callback; }
}
