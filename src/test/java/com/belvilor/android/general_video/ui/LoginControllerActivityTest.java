/*
 * Robolectric tests for LoginControllerActivity, whose sign-in entries sit as text views in the
 * content view's first child. signIn clicks the entry whose text matches a string resource, then
 * pumps the main looper until the activity finishes. The checks cover the session's current user,
 * its uid, source and profile, the activity's result code and the failure toast. Each test starts
 * the ApiServer stub and logs in the default user; tearDown stops the stub and restores the
 * Tencent and Weibo sLocalAccount fields to "local".
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
	}

	@After
	public void tearDown() {
		mServer.stop();
		Tencent.sLocalAccount = "local";
		SsoHandler.sLocalAccount = "local";
	}

	private LoginControllerActivity signIn(int labelRes) throws InterruptedException {
		LoginControllerActivity activity = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
		// The panel is the first child of android.R.id.content, and signIn casts each of its
		// children to TextView.
		ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < panel.getChildCount(); i++) {
			View item = panel.getChildAt(i);
			// contentEquals compares the label String with the view's CharSequence text; every
			// matching entry is clicked.
			if (activity.getString(labelRes).contentEquals(((TextView) item).getText())) {
				item.performClick();
			}
		}
		// the answers come from the server's and the profile switch's threads
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			// At most 1000 rounds of 10 ms, about 10 s, idling the main looper so the posted
			// answers run.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void qqSignInLogsTheBoundUserIn() throws Exception {
		LoginControllerActivity activity = signIn(R.string.label_qq_login);
		assertTrue(activity.isFinishing());
		// A successful sign-in ends with RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		UserInfo user = Session.getInstance().getCurUserInfo();
		assertTrue(Session.getInstance().isLogined());
		assertEquals("u1003", user.uid);
		assertEquals("qq", user.source);
	}

	@Test
	public void newWeiboAccountGetsItsOwnUserAndAnUnknownProfileFallsBack() throws Exception {
		// Saves an unknown profile name first; after the Weibo sign-in the user's profile is
		// expected to be "general_and".
		PrefsUtil.saveProfile("general_unknown");
		signIn(R.string.label_weibo_login);
		UserInfo user = Session.getInstance().getCurUserInfo();
		assertTrue(Session.getInstance().isLogined());
		// A Weibo account not yet bound gets a uid other than the QQ user's u1003.
		assertNotEquals("u1003", user.uid);
		assertEquals("general_and", user.profile);
	}

	@Test
	public void failedSignInLeavesTheGuest() throws Exception {
		// With no Tencent account the provider sign-in fails.
		Tencent.sLocalAccount = null;
		LoginControllerActivity activity = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
		ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		panel.getChildAt(0).performClick();
		// A single idle, with no polling: right after the click the activity is expected to be
		// still open, with no one logged in and the failure toast shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertFalse(Session.getInstance().isLogined());
		assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
