/*
 * Reports whether the running Android API level is at least 14, 19 or 24.
 */
package com.belvilor.android.general_video.utils;

import android.os.Build;

public class SdkLevelUtil {

	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= 14; // ICE_CREAM_SANDWICH
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= 19; // KITKAT
	}

	public static boolean isNougatOrLater() {
		return Build.VERSION.SDK_INT >= 24; // N
	}
}
