/*
 * Reports the active network from ConnectivityManager. Only isConnected uses the Context given;
 * the other methods use the Application instance.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belvilor.android.framework.Application;

public class NetworkUtil {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or no network is active. Every public method treats
		// null as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		// False when offline, since getNetType then returns -1.
		return getNetType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前连接的 ConnectivityManager.TYPE_*，无连接为 -1
	 */
	public static int getNetType() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		// A network that is present but not yet connected also gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * 当前为 3G 及以上的移动网络
	 */
	public static boolean isFastMobileNet() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// The listed subtypes are 2G-era. Any other subtype, including an unknown one, counts as
		// fast.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * 当前连接方式的名称（wifi、mobile…），无连接为 none
	 */
	public static String getNetMode() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		// The type name is lowercased, e.g. "WIFI" becomes "wifi".
		return info != null && info.isConnected() ? info.getTypeName().toLowerCase() : "none";
	}
}
