package com.belvilor.android.general_video.live.txy;

import android.app.Activity;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUtilTest {

	private boolean check(Activity activity) {
		return LiveUtil.loginAndBindPhone(activity, 0, "plive_tab", null, "tip", "chat", LiveUtil.BIND_LIVE_INSIDE);
	}

	/** 游客去登录; 登录后只在服务端要求绑定且未绑定手机时去认证, 否则放行 */
	@Test
	public void guestLogsInAndUnboundUserVerifiesOnlyWhenRequired() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		assertTrue(check(activity));
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
		LiveUtil.saveBindMobileState(false);
		assertFalse(check(activity));
		LiveUtil.saveBindMobileState(true);
		assertTrue(check(activity));
		assertEquals(PgcUserIdentiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		user.bindMobile = "13800000000";
		assertFalse(check(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
