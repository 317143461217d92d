/*
 * Gives a promoted app's state by checking, in turn, whether it is installed, whether it is
 * downloading and whether its apk file is already saved. It also launches an installed app or
 * opens the installer for a downloaded apk.
 */
package com.belvilor.android.general_video.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.ad.manager.DownloadApkManager;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;

import java.io.File;

/**
 * 推广应用的安装状态, 安装与启动
 */
public class SystemUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 推广应用的状态: 0 未下载, 1 已安装, 2 已下载完成 (apk in the app dir), 3 正在下载中
	 */
	public static int getAppStatus(Context context, WaquAdvertisement advert) {
		// Order decides the state: installed beats downloading, which beats a saved file. An
		// installed app whose apk is still in the app dir therefore reports 1, not 2.
		if (checkApkExist(context, advert.packageName)) {
			return 1;
		}
		if (DownloadApkManager.getInstance().isAppDownloading(advert.url)) {
			return 3;
		}
		// Only a file saved under the generated package-and-version name counts as downloaded.
		if (new File(FileHelper.getAppDir() + generateApkName(advert.packageName, advert.versionCode)).exists()) {
			return 2;
		}
		return 0;
	}

	/**
	 * 下载保存的文件名: 包名_#_版本号.apk
	 */
	public static String generateApkName(String packageName, String versionCode) {
		// Package com.example.app with version 12 gives com.example.app_#_12.apk; a null version
		// becomes the text "null" through string concatenation.
		return packageName + "_#_" + versionCode + ".apk";
	}

	public static void runApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK lets this start from a non-Activity context such as the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void installApk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK here too, so callers may pass the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
