/*
 * Small string helpers: a blank check and duration formatting.
 */
package com.belvilor.android.framework.utils;

import java.util.Locale;

public class StringUtil {

	public static boolean isNull(String str) {
		// Whitespace-only text and the text "null" in any case, e.g. " NULL ", count as null.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 毫秒转为播放时长：不足一小时为 mm:ss，否则 HH:mm:ss
	 */
	public static String generateTime(long time) {
		// Leftover milliseconds are dropped. 3725000ms is 3725s, which gives 01:02:05, and 65000ms
		// gives 01:05.
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
