/*
 * Helpers that set translucent system bar flags on API 19 and above, and tint the status bar by
 * the stored profile. setStatusBarMainColor first adds the translucent status flag, then turns on
 * the tint with the colour for that profile.
 */
package com.belvilor.android.general_video.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;

public class SystemBarUtil {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucentStatus(Activity activity) {
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) { // KITKAT
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucentNavigation(Activity activity) {
		// 透明导航栏
		if (Build.VERSION.SDK_INT >= 19) { // KITKAT
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * 状态栏颜色设置
	 * @param activity
	 */
	public static void setStatusBarMainColor(Activity activity) {
		// Below 4.4 nothing changes here, so the status bar keeps its theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4

			// The translucent flag is added first, and then the tint is enabled on the same
			// activity.
			setTranslucentStatus(activity);

			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);

			// Blue is used for any other profile or no profile at all; for example, "general_aged"
			// picks yellow_normal instead.
			int color = R.color.blue_normal;
			String profile = PrefsUtil.getProfile();
			if ("general_women".equals(profile)) {
				color = R.color.red_normal;
			} else if ("general_aged".equals(profile)) {
				color = R.color.yellow_normal;
			} else if ("general_child".equals(profile)) {
				color = R.color.green_normal;
			}
			tintManager.setStatusBarTintResource(color);
		}
	}
}
