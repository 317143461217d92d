/*
 * Lazily created singleton whose failed event urls wait in a list shared by the request callbacks
 * and flush(). flush() snapshots and clears that list under its lock, then resends each url. A
 * resend that fails again is added back to the emptied list for the next flush.
 */
package com.belvilor.android.framework.analytics;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.WaquAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计: each event goes at once as a GET to the stat host (url_stat_api), with platform, appName,
 * sid, "e" = event name, "ts" and one "p" per "key:value" param. Events whose send fails are kept and sent
 * again by flush().
 */
public class Analytics {

	private static Analytics mInstance;

	/**
	 * Guarded by locking on itself, because callbacks and flush() touch it at different times.
	 */
	private final List<String> mFailedUrls = new ArrayList<String>();

	private Analytics() {
	}

	public static synchronized Analytics getInstance() {
		if (mInstance == null) {
			mInstance = new Analytics();
		}
		return mInstance;
	}

	public void event(String name, String... params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("platform", Config.PLATFORM));
		list.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));
		list.add(new BasicNameValuePair("sid", DeviceUtil.getMacAddress()));
		list.add(new BasicNameValuePair("e", name));
		// Fixed when the url is built, so a url resent by flush keeps the event's original time.
		list.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));
		if (params != null) {
			for (String param : params) {
				list.add(new BasicNameValuePair("p", param));
			}
		}
		// Uses BASE_OFFLINE_URL plus "stat/" when no url_stat_api pref is stored; the request goes
		// to that host plus "event.json".
		String host = PrefsUtil.getCommonStringPrefs("url_stat_api", WaquAPI.BASE_OFFLINE_URL + "stat/");
		send(WaquAPI.parseGetUrl(list, host + "event.json"));
	}

	public void onPageStart(String... params) {
		event("page_start", params);
	}

	public void onPageEnd(String... params) {
		event("page_end", params);
	}

	public void flush() {
		List<String> urls;
		synchronized (mFailedUrls) {
			// The snapshot is iterated outside the lock, so urls that keep() adds during the
			// resend are not in this pass.
			urls = new ArrayList<String>(mFailedUrls);
			mFailedUrls.clear();
		}
		for (String url : urls) {
			send(url);
		}
	}

	private void send(final String url) {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return url;
			}

			@Override
			protected void onSuccess(String response) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				keep();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				keep();
			}

			private void keep() {
				synchronized (mFailedUrls) {
					mFailedUrls.add(url);
				}
			}
		}.start();
	}
}
