/*
 * Collects request parameters as an ordered list of name/value pairs. The constructor pre-fills
 * the list with client, device and user fields, and callers add their own fields with the append
 * overloads. getParamList hands out the live internal list, so appends or a clear made after the
 * call show up in it.
 */
package com.belvilor.android.general_video.config;

import android.os.Build;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 构建参数类
 *
 */
public class ParamBuilder {

	public static final int PAGE_SIZE = 20;
	public static final int PAGE_BIG_SIZE = 30;
	public static final String OFFSET = "offset";
	public static final String START = "start";
	public static final String SIZE = "size";

	private ArrayList<NameValuePair> params;

	/**
	 * Session, app version, Wi-Fi state and launch count are read once here, so the values are
	 * those of the moment the builder is created.
	 */
	public ParamBuilder() {
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", Config.PLATFORM));
		params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));
		params.add(new BasicNameValuePair("sid", DeviceUtil.getMacAddress()));
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// A uid is sent only for a present user that is not a sid user; otherwise the request is
		// identified by sid alone.
		if (userInfo != null && !userInfo.isSidUser()) {
			params.add(new BasicNameValuePair("uid", userInfo.uid));
		}
		params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));
		params.add(new BasicNameValuePair("appVersion", WaquApplication.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("brand", Build.BRAND));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("isWifi", NetworkUtil.isWifiAvailable() ? "true" : "false"));
		params.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.SDK_INT)));
		// Launch count comes from common prefs and falls back to 1 when nothing is stored.
		params.add(new BasicNameValuePair("lhNum", String.valueOf(PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1))));
	}

	/**
	 * 对传入的参数进行封装 用于url拼接
	 * 
	 * @param param
	 * @param value
	 */
	public void append(String param, String value) {
		// Names are not checked for duplicates, so appending "size" twice yields two "size" pairs
		// in order.
		params.add(new BasicNameValuePair(param, value));
	}

	public void append(String param, long value) {
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}

	public void append(String param, int value) {
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}

	public void append(String param, double value) {
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}

	/**
	 * Returns the internal list itself rather than a copy, so changes made through it change this
	 * builder.
	 */
	public List<NameValuePair> getParamList() {
		return params;
	}

	/**
	 * Also removes the preset common fields; a new ParamBuilder is needed to get them back.
	 */
	public void clear() {
		params.clear();
	}
}
