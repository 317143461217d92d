/*
 * Checks the string rules that lists, cards and countdowns display: durations, blank text, counts
 * of ten thousand and more, remaining time, and the gap before a message time is shown.
 */
package com.belvilor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 列表、卡片和倒计时显示依赖的格式规则
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormatRulesTest {

	@Test
	public void durationShowsHoursOnlyFromOneHour() {
		// 95 s gives 1 min 35 s, with no hour field; 3725 s = 1 h 2 min 5 s, and the hour field
		// appears.
		assertEquals("01:35", StringUtil.generateTime(95 * 1000L));
		assertEquals("01:02:05", StringUtil.generateTime(3725 * 1000L));
	}

	@Test
	public void blankTextIsNull() {
		assertTrue(StringUtil.isNull(null));
		assertTrue(StringUtil.isNull("  "));
		assertFalse(StringUtil.isNull("a"));
	}

	@Test
	public void countsFromTenThousandShowInWan() {
		assertEquals("9999", CommonUtil.getFilterCount(9999));
		// 12345 is shown as one decimal of ten-thousands, 1.2.
		assertEquals("1.2万", CommonUtil.getFilterCount(12345));
	}

	@Test
	public void leftTimeHasDayHourMinuteSecondFields() {
		// 26 h 3 min 4 s splits into 1 day, 2 h, 3 min and 4 s.
		long left = ((26 * 60 + 3) * 60 + 4) * 1000L;
		assertEquals("01:02:03:04", DateUtil.getDayLeftTime(left));
	}

	@Test
	public void messageTimeShownOnlyAfterMoreThanFiveMinutes() {
		// A gap of exactly 300 is not long enough; 301 is, so the comparison is strictly greater.
		assertFalse(DateUtil.longInterval(1000, 1300, 300));
		assertTrue(DateUtil.longInterval(1000, 1301, 300));
	}
}
