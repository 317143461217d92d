package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Intent;
import android.os.Looper;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 达人主页: a tap on the fans count opens the user's fans */
	@Test
	public void theFansCountOpensTheUsersFans() throws Exception {
		SignIn.as("u1003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1001");
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		for (int i = 0; i < 500 && activity.findViewById(R.id.llayout_anchor_fans) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Tap.on(activity.findViewById(R.id.llayout_anchor_fans));
		Intent fans = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveUserFansActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("u1001", fans.getStringExtra("uid"));
	}
}
