package com.belvilor.android.general_video.live.txy.invite_live;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteLiveActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private InviteLiveActivity startLive(String uid) throws InterruptedException {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
		InviteLiveActivity activity = Robolectric.buildActivity(InviteLiveActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText("今晚唱歌");
		ShadowToast.reset();
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** 主播创建并开启直播; 非主播在创建时被拒 (105), 留在本页 */
	@Test
	public void anchorGoesOnAirAndOthersAreRefused() throws Exception {
		assertTrue(ShadowToast.getTextOfLatestToast(), startLive("u1002").isFinishing());
		assertEquals("直播已开启", ShadowToast.getTextOfLatestToast());
		assertFalse(startLive("u1003").isFinishing());
		assertEquals("105", ShadowToast.getTextOfLatestToast());
	}
}
