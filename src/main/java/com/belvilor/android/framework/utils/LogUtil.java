/*
 * Writes to logcat under one tag, and only while Config.LOG_CLOSED is false.
 */
package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

public class LogUtil {

	private static final String TAG = Config.CLIENT_TAG;

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			// String.valueOf turns a null message into "null", so Log is never given null.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		if (!Config.LOG_CLOSED) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}
}
