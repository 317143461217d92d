package com.belvilor.android.general_video.utils;

import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 启动落地页: the page saved under "launch_land_new_page" (from the service config, or chosen at
 * start), "-1" when none is set.
 */
public class LaunchLandUtil {

	public static String getLaunchPage() {
		return PrefsUtil.getCommonStringPrefs("launch_land_new_page", "-1");
	}

	/** The refer of a tab that was opened as the landing page. */
	public static String getLaunchLandRefer(String refer) {
		return refer + "_land";
	}
}
