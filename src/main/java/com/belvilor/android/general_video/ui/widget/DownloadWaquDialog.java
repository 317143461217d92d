/*
 * Builds and shows a new AlertDialog on each showDialog call. 取消 just closes it, and 去下载 opens the
 * market details page for the package below.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvilor.android.framework.utils.CommonUtil;

/**
 * Shown where a feature needs the full app (AppManagerUtil.isWaquApp is false): offers the
 * market page of the full app.
 */
public class DownloadWaquDialog {

	private static final String FULL_APP_PACKAGE = "com.belvilor.android.general_video";

	private final Activity mActivity;

	public DownloadWaquDialog(Activity activity) {
		mActivity = activity;
	}

	public void showDialog() {
		new AlertDialog.Builder(mActivity)
				.setMessage("该功能需要下载完整版应用")
				.setNegativeButton("取消", null)
				.setPositiveButton("去下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// On a device with no app that handles market links, this throws
							// ActivityNotFoundException, and the catch turns that into a toast
							// instead of a crash.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FULL_APP_PACKAGE)));
						} catch (ActivityNotFoundException e) {
							CommonUtil.showToast("未找到应用市场");
						}
					}
				}).show();
	}
}
