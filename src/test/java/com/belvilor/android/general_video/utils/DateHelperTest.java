/*
 * Checks DateHelper's relative-time text for timestamps measured back from now, and its empty
 * result for input that does not parse. It also checks that the start of today and of this week
 * lie at or before the present, within one day and one week.
 */
package com.belvilor.android.general_video.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateHelperTest {

	/**
	 * Passes now minus millis as a decimal string of milliseconds, the form transTimeToString
	 * parses.
	 */
	private static String ago(long millis) {
		return DateHelper.transTimeToString(String.valueOf(System.currentTimeMillis() - millis));
	}

	@Test
	public void relativeTimeStepsFromMinutesToDate() {
		assertEquals("刚刚", ago(10 * 1000L));
		// The extra second keeps the age past the five-minute mark even if the clock moves between
		// the two calls.
		assertEquals("5分钟前", ago(5 * 60 * 1000L + 1000));
		assertEquals("3小时前", ago(3 * 3600 * 1000L + 1000));
		assertEquals("2天前", ago(2 * 24 * 3600 * 1000L + 1000));
		// At 40 days the text becomes a date shaped like yyyy-MM-dd.
		assertTrue(ago(40 * 24 * 3600 * 1000L).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals("", DateHelper.transTimeToString("not a time"));
	}

	@Test
	public void dayAndWeekBoundsComeBeforeNow() {
		long now = System.currentTimeMillis();
		long today = DateHelper.getTodayZero();
		long week = DateHelper.getTimesWeekMorning();
		// Today's start is at most 24 h before now, and the week's start is at most 7 days before
		// today.
		assertTrue(today <= now && now - today < 24 * 3600 * 1000L);
		assertTrue(week <= today && today - week < 7 * 24 * 3600 * 1000L);
	}
}
