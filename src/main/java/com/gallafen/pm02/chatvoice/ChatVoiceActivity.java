/*
 * Sets up the voice SDK for the current Unity activity. initNtVoiceSDK creates the singleton
 * manager once, then on each call builds new settings and attaches the shared ImpCallBack, which
 * relays results to Unity.
 */
package com.gallafen.pm02.chatvoice;

import android.app.Activity;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ChatVoiceActivity extends UnityPlayerActivity {
	private static ChatVoiceActivity mChatVoice;
	public static NgVoiceManager mVoiceManager;
	public static NgVoiceCallback mCallback;
	public String audioPath;

	/**
	 * The instance is created with new rather than started by the system.
	 */
	public static ChatVoiceActivity getInstance() {
		if (mChatVoice == null) {
			synchronized (ChatVoiceActivity.class) {
				if (mChatVoice == null) {
					mChatVoice = new ChatVoiceActivity();
				}
			}
		}
		return  mChatVoice;
	}

	public void initNtVoiceSDK() {
		if (mVoiceManager == null) {
			Activity activity = UnityPlayer.currentActivity;
			// Spins on the calling thread until the activity returns a content resolver;
			// UnityPlayer.currentActivity must already be set.
			while (activity.getContentResolver() == null) {}
			mVoiceManager = NgVoiceManager.getInstance(activity);
		}
		mCallback = ImpCallBack.getInstance();
		NgVoiceSettings settings = new NgVoiceSettings();
		settings.url = "https://voice.example:50890";
		settings.useragent = "pm02";
		settings.uid = "YOUR_VOICE_UID";
		// Milliseconds: 60 * 1000 = 60000, a one-minute recording cap.
		settings.maxDuration = 60 * 1000;

		mVoiceManager.setVoiceSettings(settings);
		mVoiceManager.setCallback(mCallback);
	}
}
