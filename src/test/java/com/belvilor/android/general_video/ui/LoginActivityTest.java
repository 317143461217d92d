/*
 * Robolectric tests that drive LoginActivity's QQ, Weibo and WeChat buttons against a local
 * ApiServer stub and then check whether the activity finished, AuthHandler's login state, the
 * stored login prefs and the latest toast. Before each test the stub server starts and the session
 * logs in the default user; after each test the server stops and the providers' static
 * sLocalAccount fields go back to "local". A test that sets one of those fields to null expects
 * that provider's sign-in to be refused. signIn clicks a button and pumps the main looper until
 * the activity finishes, because the answers arrive from other threads.
 */
package com.belvilor.android.general_video.ui;

import android.os.Looper;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.auth.AuthHandler;
import com.belvilor.android.general_video.im.activity.ImFriendListActivity;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
	}

	@After
	public void tearDown() {
		mServer.stop();
		// These are static fields, so a refusal test's null would otherwise carry over into every
		// later test.
		Tencent.sLocalAccount = "local";
		SsoHandler.sLocalAccount = "local";
		WXAPIFactory.sLocalAccount = "local";
	}

	/**
	 * Builds a fresh LoginActivity, clicks the view with the given id and returns the activity,
	 * finished or not; callers assert isFinishing, so a timeout shows up as a failed assertion.
	 */
	private LoginActivity signIn(int id) throws InterruptedException {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(id).performClick();
		// At most 1000 rounds of 10 ms, about 10 s, stopping as soon as the activity is finishing.
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			// Runs the tasks posted to the main thread, such as the callbacks handed over from
			// background threads.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void qqSignInStoresTheAccountAndSyncsItsData() throws Exception {
		LoginActivity activity = signIn(R.id.tv_qq_login);
		assertTrue(activity.isFinishing());
		assertTrue(AuthHandler.isLogin());
		assertEquals("u1003", PrefsUtil.getStringPrefs("login_uid", ""));
		assertEquals("qq", PrefsUtil.getStringPrefs("login_sns", ""));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// the sign-in follow-up: the user's data sync answered
		for (int i = 0; i < 500 && !PrefsUtil.getProfileBooleanPrefs(Session.getInstance().getCurUserInfo(), "flag_sync_data_result", false); i++) {
			// Up to 500 rounds of 10 ms, about 5 s, until the sync flag in the current user's
			// profile prefs turns true.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(PrefsUtil.getProfileBooleanPrefs(Session.getInstance().getCurUserInfo(), "flag_sync_data_result", false));
		// the user's 蛙钻 are their wallet's
		assertEquals(12, Session.getInstance().getCurUserInfo().payWadiamond);
	}

	@Test
	public void refusedWeiboSignInClosesWithItsMessage() throws Exception {
		// With no Weibo account the SSO step fails, so the activity must close with the failure
		// toast and stay logged out.
		SsoHandler.sLocalAccount = null;
		LoginActivity activity = signIn(R.id.tv_sn_login);
		assertTrue(activity.isFinishing());
		assertFalse(AuthHandler.isLogin());
		assertEquals("登录失败，请从新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatSignInRunsTheServerLoginForItsAccount() throws Exception {
		LoginActivity activity = signIn(R.id.tv_wx_login);
		assertTrue(activity.isFinishing());
		assertTrue(AuthHandler.isLogin());
		assertEquals("wechat", PrefsUtil.getStringPrefs("login_sns", ""));
		assertEquals("微信用户local", PrefsUtil.getStringPrefs("login_nickname", ""));

		// the new account, friends with 阿青, stands in 阿青's friend list under its letter
		String uid = PrefsUtil.getStringPrefs("login_uid", "");
		// Asks the stub's attend.json once in each direction, the new uid with u1003 and back;
		// opening and closing the stream is enough to send each request.
		for (String pair : new String[]{"uid=" + uid + "&auid=u1003", "uid=u1003&auid=" + uid}) {
			new URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?" + pair).openStream().close();
		}
		UserInfo aQing = UserUtil.getDefaultSidUserInfo();
		aQing.uid = "u1003";
		// Switches the session to u1003 so the friend list is loaded for that user.
		Session.getInstance().login(aQing);
		ListView friends = (ListView) Robolectric.buildActivity(ImFriendListActivity.class).setup().get().findViewById(R.id.lv_relate_pl_of_pl);
		// Before the data arrives the adapter holds only header and footer rows, so the loop waits
		// until it holds more than those.
		for (int i = 0; i < 500 && friends.getAdapter().getCount() == friends.getHeaderViewsCount() + friends.getFooterViewsCount(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first data row sits right after the headers, at index getHeaderViewsCount().
		assertEquals(uid, ((ImFriend) friends.getAdapter().getItem(friends.getHeaderViewsCount())).uid);
	}

	@Test
	public void refusedWeChatSignInClosesWithItsMessage() throws Exception {
		// With no WeChat account the sign-in is refused, with the same message as the Weibo
		// refusal.
		WXAPIFactory.sLocalAccount = null;
		LoginActivity activity = signIn(R.id.tv_wx_login);
		assertTrue(activity.isFinishing());
		assertFalse(AuthHandler.isLogin());
		assertEquals("登录失败，请从新登录", ShadowToast.getTextOfLatestToast());
	}
}
