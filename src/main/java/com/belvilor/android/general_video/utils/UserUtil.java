package com.belvilor.android.general_video.utils;

import com.belvilor.android.framework.store.model.UserInfo;

public class UserUtil {

	/** 设备(sid)用户 of the given profile: no uid, known to the server by the device sid only. */
	public static UserInfo getSidUserInfo(String profile) {
		UserInfo userInfo = new UserInfo();
		userInfo.profile = profile;
		return userInfo;
	}

	/** The sid user of the adult profile, the one a fresh install starts with. */
	public static UserInfo getDefaultSidUserInfo() {
		return getSidUserInfo("general_adult");
	}

	/** url with param appended to its query. */
	public static String getWapUrl(String url, String param) {
		return url + (url.contains("?") ? "&" : "?") + param;
	}
}
