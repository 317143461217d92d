package com.belvilor.android.general_video.ui;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ShadowEmbeddedActivity;
import com.belvilor.android.general_video.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowSandboxAuthority.class, ShadowEmbeddedActivity.class})
public class MainTabActivityTest {

	@Test
	public void launcherHostsTheTabsAndTheyReachTheirHome() {
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// no live tab until the service config turns it on
		assertEquals(3, home.getTabCount());
		assertEquals("UserRecommendActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		assertSame(home, home.getLocalActivityManager().getCurrentActivity().getParent());
		assertFalse(((MainTabActivity) home.getLocalActivityManager().getCurrentActivity().getParent()).isVerifyOpen());
		// switching tabs opens each tab screen
		home.setCurrentTab(1);
		assertEquals("MainSnapActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		home.setCurrentTab(2);
		assertEquals("UserSnapActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
	}

	@Test
	public void serviceConfigFlagsShapeTheHome() {
		PrefsUtil.saveCommonBooleanPrefs("sp_show_live_tab", true);
		PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", true);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(4, home.getTabCount());
		assertTrue(home.isVerifyOpen());
	}
}
