/*
 * A lazily created single instance answers whether a wired headset is plugged in. It reads the
 * audio service from the application context.
 */
package com.belvilor.android.general_video.im.utils;

import android.content.Context;
import android.media.AudioManager;

import com.belvilor.android.framework.Application;

/**
 * 直播间里的声音设备
 */
public class LiveMediaUtil {

	private static LiveMediaUtil mInstance;

	public static LiveMediaUtil getInstance() {
		// The instance is created on the first call and reused after that.
		if (mInstance == null) {
			mInstance = new LiveMediaUtil();
		}
		return mInstance;
	}

	/**
	 * 是否插着有线耳机
	 */
	public boolean isWiredHeadOn() {
		AudioManager audioManager = (AudioManager) Application.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// With no AudioManager available, the result is false, the same answer as no headset.
		return audioManager != null && audioManager.isWiredHeadsetOn();
	}
}
