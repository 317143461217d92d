/*
 * Holds the snap, temp and draft directory paths under the snap dir and builds timestamped file
 * paths in them. initDir empties and recreates the snap and temp directories, but only creates the
 * draft directory when it is absent, so drafts survive it.
 */
package com.belvilor.android.general_video.snap;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.io.File;

public class SnapHandler {

	public static String SNAP_PATH = FileHelper.getSnapDir() + "snap/";
	public static String TEMP_PATH = FileHelper.getSnapDir() + "temp/";
	public static String SNAP_DRAFT = FileHelper.getSnapDir() + "draft/";

	public static void initDir() {
		initSnapDir();
		initTempDir();
		initDraftDir();
	}

	public static void initSnapDir() {
		// Deleting first clears any files left from earlier runs.
		FileHelper.delete(SNAP_PATH);
		new File(SNAP_PATH).mkdirs();
	}

	public static void initTempDir() {
		FileHelper.delete(TEMP_PATH);
		new File(TEMP_PATH).mkdirs();
	}

	public static void initDraftDir() {
		if (!new File(SNAP_DRAFT).exists()) {
			new File(SNAP_DRAFT).mkdirs();
		}
	}

	public static String generalSnapUrl() {
		// Names come from the millisecond clock, so two calls within the same millisecond give the
		// same path.
		return SNAP_PATH + System.currentTimeMillis() + ".mp4";
	}

	public static String generalImgUrl() {
		return SNAP_PATH + System.currentTimeMillis() + ".jpg";
	}

	public static String generalImgUrl(String id) {
		return SNAP_PATH + id + ".jpg";
	}

	public static String generalTempImgUrl() {
		return TEMP_PATH + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * True only on KitKat or later, with sp_record_hardware on (default true) and
	 * flag_switch_hard_code off (default false).
	 */
	public static boolean hardwareAble() {
		return SdkLevelUtil.isKitKatOrLater() && 
				PrefsUtil.getCommonBooleanPrefs("sp_record_hardware", true) && 
				!PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false);
	}
}
