/*
 * Reads a recommended app's package, download address and trial days from common prefs. It uses
 * them to check whether that app is installed, download it through DownloadApkManager, open it
 * with the current video, or start uninstalling this app. Whether anything is recommended depends
 * only on the package pref being non-empty.
 */
package com.belvilor.android.general_video.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.ad.manager.DownloadApkManager;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;

/**
 * 强制推荐安装的正式版应用: 配置里的包名、下载地址和试用天数 (没有配置时不推荐)
 */
public class ForceGeneralApkTask {

	private static final String PREF_PKG = "force_apk_pkg";
	private static final String PREF_URL = "force_apk_url";
	private static final String PREF_TRY_DAY = "force_apk_try_day";

	public static boolean hasForceInstallApp() {
		return StringUtil.isNotNull(getTargetPkg());
	}

	public static String getTargetPkg() {
		return PrefsUtil.getCommonStringPrefs(PREF_PKG, "");
	}

	/** 试用天数, 默认 3 天 */
	public static int getTryUseDay() {
		// With no stored value the trial length is 3.
		return PrefsUtil.getCommonIntPrefs(PREF_TRY_DAY, 3);
	}

	public static boolean checkInstalled(Context context) {
		try {
			// Any NameNotFoundException from PackageManager means the package is absent, so the
			// result is false rather than an error.
			context.getPackageManager().getPackageInfo(getTargetPkg(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 下载并安装正式版 */
	public static void forceInstallApp(Context context) {
		// Only package name and url are filled in from prefs here; nothing else is set on the
		// advertisement.
		WaquAdvertisement apk = new WaquAdvertisement();
		apk.packageName = getTargetPkg();
		apk.url = PrefsUtil.getCommonStringPrefs(PREF_URL, "");
		DownloadApkManager.getInstance().startApkDownLoad(apk);
	}

	/** 打开正式版, 带上正在看的视频 */
	public static void launchRecommApp(Context context, Video video) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(getTargetPkg());
		// With no launch intent, for example when the package isn't installed, nothing is started.
		if (intent != null) {
			if (video != null) {
				intent.putExtra("force_install_video", video);
			}
			context.startActivity(intent);
		}
	}

	/** 卸载本应用 */
	public static void unInstallRecommApp(Context context) {
		// The package URI is built from this context's own package name, so it targets this app,
		// not the recommended one.
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())));
	}
}
