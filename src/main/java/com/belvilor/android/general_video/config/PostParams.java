/*
 * Builds the common request fields as a string map. getPostParams creates a fresh map and fills it
 * through generalPubParams, which callers can also apply to a map they already hold. The fields
 * match ParamBuilder's constructor except that isWifi and lhNum are not added.
 */
package com.belvilor.android.general_video.config;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.general_video.WaquApplication;

/**
 * 公共参数类
 * 
 * 
 */
public class PostParams {

	public static final int REQUEST_FIRST = 1;
	public static final int REQUEST_MORE = 2;
	public static final int REQUEST_TOPIC = 3;

	public static final String APP_NAME = "appName";
	public static final String PLATFORM = "platform";
	public static final String PARTNER = "partner";
	public static final String UID = "uid";
	public static final String SID = "sid";
	public static final String PHONE_BRAND = "brand";
	public static final String PHONE_MODEL = "model";
	public static final String PHONE_IS_WIFI = "isWifi";
	public static final String PHONE_OS_VERSION = "osVersion";
	public static final String APP_VERSION = "appVersion";
	public static final String PROFILE = "profile";
	public static final String APP_LAUNCH_NUM = "lhNum";


	/**
	 * 获取参数列表
	 * 
	 * @return
	 */
	public static ArrayMap<String,String> getPostParams() {
		ArrayMap<String,String> map = new ArrayMap<String, String>();
		generalPubParams(map);
		return map;
	}

	/**
	 * put replaces existing values, so any of these keys already in the map are overwritten. uid
	 * is only put for a non-sid user, so a uid already in the map is kept when no such user is
	 * logged in.
	 */
	public static void generalPubParams(ArrayMap<String,String> map) {
		map.put(PLATFORM, Config.PLATFORM);
		map.put(APP_NAME, Config.CLIENT_TAG);
		map.put(SID, DeviceUtil.getMacAddress());
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (userInfo != null && !userInfo.isSidUser()) {
			map.put(UID, userInfo.uid);
		}
		map.put(PARTNER, Config.PARTNER_ID);
		map.put(APP_VERSION, WaquApplication.getInstance().getVersionName());
		map.put(PHONE_BRAND, Build.BRAND);
		map.put(PHONE_MODEL, Build.MODEL);
		// Sends the SDK level number, such as "23", not the release name.
		map.put(PHONE_OS_VERSION,
				String.valueOf(Build.VERSION.SDK_INT));
	}
}
