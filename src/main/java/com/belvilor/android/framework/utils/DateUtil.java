/*
 * Date helpers: formatting a time with a pattern, comparing two times against an interval, a
 * countdown string and a per-day key.
 */
package com.belvilor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 两个时间（秒）相隔超过 interval 秒
	 */
	public static boolean longInterval(long time, long otherTime, long interval) {
		return Math.abs(time - otherTime) > interval;
	}

	/**
	 * 剩余毫秒转为 "天:时:分:秒"，每段两位
	 */
	public static String getDayLeftTime(long leftTime) {
		long seconds = leftTime / 1000;
		// Example: 90061000 ms is 90061 s, that is 1 day, 1 hour, 1 minute and 1 second, giving
		// "01:01:01:01"; 100 days or more print with three digits.
		return String.format(Locale.US, "%02d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * 当天标识：年份接一年中的第几天
	 */
	public static String getYearConcatDay() {
		Calendar c = Calendar.getInstance();
		// The day of the year is not padded, so keys of one year differ in length between day 5
		// and day 50.
		return String.valueOf(c.get(Calendar.YEAR)) + c.get(Calendar.DAY_OF_YEAR);
	}
}
