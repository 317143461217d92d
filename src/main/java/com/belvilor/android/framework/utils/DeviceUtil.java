/*
 * Reads the Wi-Fi MAC address through the application's WifiManager and returns "" when the
 * service, the connection info or the address is missing.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belvilor.android.framework.Application;

public class DeviceUtil {

	public static String getMacAddress() {
		WifiManager wm = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}
}
