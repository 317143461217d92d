/*
 * Checks Settings.initData against the common prefs: the first call sets app_inited and a
 * video-count flag of 5, and a later call keeps a value changed in between.
 */
package com.belvilor.android.general_video.config;

import com.belvilor.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void firstLaunchSetsTheFlagsLaterOnesKeepThem() {
		Settings.initData();
		assertTrue(PrefsUtil.getCommonBooleanPrefs("app_inited", false));
		assertEquals(5, PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 0));

		// a later launch merges instead of setting the first-launch flags again
		PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 2);
		// If this call were treated as another first launch, the saved 2 would go back to 5.
		Settings.initData();
		assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 0));
	}
}
