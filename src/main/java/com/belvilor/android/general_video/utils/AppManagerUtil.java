package com.belvilor.android.general_video.utils;

import com.belvilor.android.general_video.WaquApplication;

public class AppManagerUtil {

	/** Whether this build is the main app itself (its package is the app's own), not a client built from it. */
	public static boolean isWaquApp() {
		return "com.belvilor.android.general_video".equals(WaquApplication.getInstance().getPackageName());
	}
}
