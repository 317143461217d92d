/*
 * Checks BaseTabActivity's tab-refresh throttle through a minimal subclass. A second call right
 * after the first is refused, and a call after one more TAB_REFRESH_INTERVAL is allowed again.
 * Once the screen is finishing, the call is refused even after the interval has passed.
 */
package com.belvilor.android.general_video.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTabActivityTest {

	/**
	 * The smallest concrete subclass, overriding only getRefer; create() alone is enough for the
	 * throttle.
	 */
	public static class TabScreen extends BaseTabActivity {
		@Override
		public String getRefer() {
			return "ptest";
		}
	}

	/** 连续点击标签只刷新一次, 间隔够了才再刷新; 关闭中的页面不刷新 */
	@Test
	public void tabRefreshIsThrottledAndStopsWhenFinishing() {
		TabScreen screen = Robolectric.buildActivity(TabScreen.class).create().get();
		assertTrue(screen.canTabRefresh());
		assertFalse(screen.canTabRefresh());
		// Moves the test clock to one interval past the current uptime before asking again.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + BaseTabActivity.TAB_REFRESH_INTERVAL);
		assertTrue(screen.canTabRefresh());
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + BaseTabActivity.TAB_REFRESH_INTERVAL);
		// The clock is moved past a further interval first, so the refusal that follows comes from
		// finishing and not from the throttle.
		screen.finish();
		assertFalse(screen.canTabRefresh());
	}
}
