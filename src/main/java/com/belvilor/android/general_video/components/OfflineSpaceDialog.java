/*
 * Warns with a one-button system alert when the storage under FileHelper's root directory has
 * fewer free bytes than MIN_FREE_SPACE.
 */
package com.belvilor.android.general_video.components;

import android.app.Activity;
import android.os.StatFs;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dialog.MAlertDialog;

import java.io.File;

/**
 * 缓存空间不足提示: shown when the storage that holds the app's video folders has less than
 * MIN_FREE_SPACE bytes left.
 */
public class OfflineSpaceDialog {

	/**
	 * 100 × 1024 × 1024 = 104,857,600 bytes.
	 */
	public static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

	public static void check(Activity activity) {
		// A finishing activity gets no dialog, so none is shown on a closing window.
		if (activity.isFinishing() || !isSpaceLow()) {
			return;
		}
		MAlertDialog.showSysAlertDialog(activity, "", "存储空间不足，缓存视频可能失败，请清理空间",
				activity.getString(R.string.app_sure), null, "", null);
	}

	private static boolean isSpaceLow() {
		File root = new File(FileHelper.getRootDirectory());
		// A root directory that does not exist counts as not low, so no warning is shown.
		return root.exists() && new StatFs(root.getPath()).getAvailableBytes() < MIN_FREE_SPACE;
	}
}
