package com.belvilor.android.general_video.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示. Times are milliseconds since the epoch unless a method says otherwise.
 */
public class DateHelper {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String formatCreateTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** 相对时间: 刚刚, N分钟前, N小时前, N天前 (up to 30 days), then the date. */
	public static String transTimeToString(String time) {
		long t;
		try {
			t = Long.parseLong(time);
		} catch (Exception e) {
			return "";
		}
		long diff = System.currentTimeMillis() - t;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return formatCreateTime(t, "yyyy-MM-dd");
	}

	/** 离线视频剩余时间: what is left of expire after updateTime, in days (or hours under a day). */
	public static String leavingTime(long updateTime, long expire) {
		long left = Math.max(0, updateTime + expire - System.currentTimeMillis());
		if (left >= DAY) {
			return left / DAY + "天";
		}
		return left / HOUR + "小时";
	}

	/** 消息时间, timestamp in seconds: HH:mm today, MM-dd HH:mm before. */
	public static String getTimeStr(long timestamp) {
		long time = timestamp * 1000;
		return formatCreateTime(time, time >= getTodayZero() ? "HH:mm" : "MM-dd HH:mm");
	}

	/** 注册时长 (蛙龄): years once a year has passed, else days (at least 1). */
	public static String getWaAgedTimeStr(String registerTime) {
		long t;
		try {
			t = Long.parseLong(registerTime);
		} catch (Exception e) {
			return "";
		}
		long days = Math.max(1, (System.currentTimeMillis() - t) / DAY);
		return days >= 365 ? days / 365 + "年" : days + "天";
	}

	/** 今天零点. */
	public static long getTodayZero() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** 本周一零点. */
	public static long getTimesWeekMorning() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getTodayZero());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		if (cal.getTimeInMillis() > System.currentTimeMillis()) {
			cal.add(Calendar.DAY_OF_MONTH, -7);
		}
		return cal.getTimeInMillis();
	}
}
