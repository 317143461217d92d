/*
 * Static helpers shared across the app: null-safe emptiness checks, toasts that may be requested
 * from any thread, count and statistics strings, URL host parsing, MD5 hex digests, the device's
 * IPv4 address and API level checks. The one-argument showToast takes the Application instance as
 * context, so it needs that instance to exist.
 */
package com.belvilor.android.framework.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvilor.android.framework.Application;

public class CommonUtil {

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static void showToast(String msg) {
		showToast(Application.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	/** 可在任何线程调用 (如上传的回调): 不在主线程时交给主线程显示 */
	public static void showToast(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The posted task calls this method again on the main thread, where the check passes
			// and the toast is shown.
			new Handler(Looper.getMainLooper()).post(() -> showToast(context, msg, duration));
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * 计数显示：一万以下原样，以上为保留一位小数的“万”
	 */
	public static String getFilterCount(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Example: 9999 gives "9999"; 12345 gives 12345 / 10000f = 1.2345, shown as "1.2万";
		// Locale.US keeps the decimal point a dot.
		return String.format(Locale.US, "%.1f万", count / 10000f);
	}

	public static String getTopicLikeCount(int count) {
		return getFilterCount(count);
	}

	/**
	 * 统计用的视频属性：位置_可离线_可保存_自动离线
	 */
	public static String generalVideoAttr(int position, int offlineable, int keepable, int autoOffline) {
		// Example: (3, 1, 0, 1) gives "3_1_0_1".
		return position + "_" + offlineable + "_" + keepable + "_" + autoOffline;
	}

	public static String getUrlHost(String url) {
		try {
			String host = new URI(url).getHost();
			// A malformed or null url makes URI throw, and a relative url has no host; both end as
			// "", so callers never get null.
			return host == null ? "" : host;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMd5String(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// MD5 yields 16 bytes, each written as two lowercase hex digits, so the result is
				// 32 characters; b & 0xff turns a negative byte such as -1 into 255, giving "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有返回空串
	 */
	public static String getIpAddress() {
		try {
			// getNetworkInterfaces may return null, which Collections.list turns into a
			// NullPointerException; that is caught below and the method returns "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			LogUtil.e(e);
		}
		return "";
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
