/*
 * Wraps SharedPreferences in three scopes. The common file holds app-wide keys and the current
 * profile name. Per-profile settings live in a file named after the profile. Per-user keys sit in
 * the common file under the uid. prefs() looks up the profile on every call, so after saveProfile
 * every unprefixed get and save goes to the new profile's file. All writes use apply(), so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * Common：全应用共用；无前缀：当前 profile 的设置；Profile：按用户（uid）区分的设置。
 */
public class PrefsUtil {

	/**
	 * File name of the common scope; the profile name and per-user keys are stored in it too.
	 */
	private static final String COMMON = "common_prefs";
	/**
	 * Common-file key that holds the current profile, which prefs() uses to pick its file.
	 */
	private static final String KEY_PROFILE = "flag_profile";
	private static final String KEY_PRE_PROFILE = "flag_pre_profile";
	private static final String KEY_EXCLUDE_PIDS = "flag_exclude_pids";

	public static SharedPreferences common() {
		return Application.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		// Profile "general_and" gives the file "prefs_general_and". Before any profile is saved,
		// getProfile returns "" and the file is "prefs_".
		return Application.getInstance().getSharedPreferences("prefs_" + getProfile(), Context.MODE_PRIVATE);
	}

	private static String userKey(UserInfo userInfo, String key) {
		// uid "123" and key "sync" give "123_sync". A null user gives "_sync", a single key that
		// every null caller shares.
		return (userInfo == null ? "" : userInfo.uid) + "_" + key;
	}

	// ---- common ----
	public static String getCommonStringPrefs(String key, String def) {
		// def comes back only when the key is absent. A key stored under another type makes
		// SharedPreferences throw ClassCastException.
		return common().getString(key, def);
	}

	public static void saveCommonStringPrefs(String key, String value) {
		common().edit().putString(key, value).apply();
	}

	public static int getCommonIntPrefs(String key, int def) {
		return common().getInt(key, def);
	}

	public static void saveCommonIntPrefs(String key, int value) {
		common().edit().putInt(key, value).apply();
	}

	public static boolean getCommonBooleanPrefs(String key, boolean def) {
		return common().getBoolean(key, def);
	}

	public static void saveCommonBooleanPrefs(String key, boolean value) {
		common().edit().putBoolean(key, value).apply();
	}

	public static long getCommonLongPrefs(String key, long def) {
		return common().getLong(key, def);
	}

	public static void saveCommonLongPrefs(String key, long value) {
		common().edit().putLong(key, value).apply();
	}

	public static boolean containsCommonKey(String key) {
		return common().contains(key);
	}

	public static void deleteCommonKey(String key) {
		common().edit().remove(key).apply();
	}

	// ---- profile ----
	public static String getProfile() {
		// "" until saveProfile has run at least once.
		return common().getString(KEY_PROFILE, "");
	}

	public static void saveProfile(String profile) {
		// Switches the file used by every later unprefixed call. Values already in the old
		// profile's file stay there.
		common().edit().putString(KEY_PROFILE, profile).apply();
	}

	public static void savePreProfile(String profile) {
		common().edit().putString(KEY_PRE_PROFILE, profile).apply();
	}

	public static String getStringPrefs(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void saveStringPrefs(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static boolean getBooleanPrefs(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void saveBooleanPrefs(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static long getLongPrefs(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static void saveLongPrefs(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	// ---- user ----
	public static String getProfileStringPrefs(UserInfo userInfo, String key, String def) {
		// Reads the common file, not the profile file, so these values survive a profile switch
		// and are kept apart only by uid.
		return common().getString(userKey(userInfo, key), def);
	}

	public static void saveProfileStringPrefs(UserInfo userInfo, String key, String value) {
		common().edit().putString(userKey(userInfo, key), value).apply();
	}

	public static boolean getProfileBooleanPrefs(UserInfo userInfo, String key, boolean def) {
		return common().getBoolean(userKey(userInfo, key), def);
	}

	public static void saveProfileBooleanPrefs(UserInfo userInfo, String key, boolean value) {
		common().edit().putBoolean(userKey(userInfo, key), value).apply();
	}

	public static void deleteProfileKey(UserInfo userInfo, String key) {
		// Removing a key that is absent does nothing.
		common().edit().remove(userKey(userInfo, key)).apply();
	}

	public static void setLiveLsid(UserInfo userInfo, String key, String lsid) {
		saveProfileStringPrefs(userInfo, key, lsid);
	}

	public static String getSyncData(UserInfo userInfo, String key) {
		// "" means no data saved for this user and key.
		return getProfileStringPrefs(userInfo, key, "");
	}

	public static void saveSyncData(UserInfo userInfo, String key, String data) {
		saveProfileStringPrefs(userInfo, key, data);
	}

	public static void delSyncData(UserInfo userInfo, String key) {
		deleteProfileKey(userInfo, key);
	}

	public static boolean isSyncSuc(UserInfo userInfo, String key) {
		// False until setSyncFlag stores true.
		return getProfileBooleanPrefs(userInfo, key, false);
	}

	public static void setSyncFlag(UserInfo userInfo, String key, boolean suc) {
		saveProfileBooleanPrefs(userInfo, key, suc);
	}

	public static String getExcludePids(UserInfo userInfo) {
		// Kept as one string per user, in whatever form the caller gave saveExcludePids.
		return getProfileStringPrefs(userInfo, KEY_EXCLUDE_PIDS, "");
	}

	public static void saveExcludePids(UserInfo userInfo, String pids) {
		saveProfileStringPrefs(userInfo, KEY_EXCLUDE_PIDS, pids);
	}
}
