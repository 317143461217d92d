/*
 * Checks that the application counts launches in the common prefs and keeps the guest session it
 * creates across later launches.
 */
package com.belvilor.android.general_video;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaquApplicationTest {

	@Test
	public void firstLaunchAgainstLaterOnesWithAGuestSession() {
		WaquApplication app = (WaquApplication) RuntimeEnvironment.getApplication();
		// Robolectric has already run onCreate once before the test body, so the count starts at
		// 1.
		assertEquals(1, PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0));
		// nobody logged in: the session holds a guest
		assertNotNull(Session.getInstance().getCurUserInfo());
		assertTrue(Session.getInstance().getCurUserInfo().isSidUser());
		assertFalse(Session.getInstance().isLogined());
		String guest = Session.getInstance().getCurUserInfo().uid;

		// A second onCreate stands for a later launch: the count goes to 2 and the guest uid stays
		// the same.
		app.onCreate();
		assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0));
		// a later launch keeps the guest it has
		assertEquals(guest, Session.getInstance().getCurUserInfo().uid);
	}
}
