/*
 * Calls SinaAgent.sendMsgToSinaWeibo on a bare Activity and checks two outcomes: the count of
 * action_share_success broadcasts and the stored Weibo access token. Each test gets a fresh
 * ApiServer and registers mReceiver, which counts success broadcasts only. The failure test clears
 * SsoHandler.sLocalAccount so authorization fails, and tearDown puts back "local" after every test
 * so the next one authorizes again.
 */
package com.belvilor.android.general_video.share.sina;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.stubs.ApiServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SinaAgentTest {

	private ApiServer mServer;
	/**
	 * Counts success broadcasts; JUnit builds a new instance per test, so each test starts from
	 * zero.
	 */
	private final AtomicInteger mShared = new AtomicInteger();
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mShared.incrementAndGet();
		}
	};

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Only success is counted: a failure broadcast leaves mShared unchanged.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(mReceiver,
				new IntentFilter("action_share_success"));
	}

	@After
	public void tearDown() {
		// Restored after every test whether or not it changed the field, since a static field
		// outlives the test instance.
		SsoHandler.sLocalAccount = "local";
		mServer.stop();
	}

	/** 未授权时先授权 (本地微博账号), 再发到本机的微博 stand-in; 成功时广播 action_share_success */
	@Test
	public void aStatusPostAfterAuthorizingIsShared() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SinaAgent.getInstance().sendMsgToSinaWeibo(activity, "来看这个视频");
		waitFor(() -> mShared.get() == 1);
		// A non-empty stored token shows the authorization step ran and saved its result.
		assertTrue(PrefsUtil.getStringPrefs("sinawb_access_token", "").length() > 0);
	}

	/** 授权失败时不发微博, 也没有成功广播 */
	@Test
	public void aFailedAuthorizationPostsNothing() throws Exception {
		SsoHandler.sLocalAccount = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SinaAgent.getInstance().sendMsgToSinaWeibo(activity, "来看这个视频");
		// There is no success to wait for, so the main looper is idled 50 times about 10 ms apart
		// (roughly half a second) to let any late broadcast arrive before asserting that none did.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		assertEquals(0, mShared.get());
		// The empty default comes back only when no token was stored.
		assertEquals("", PrefsUtil.getStringPrefs("sinawb_access_token", ""));
	}
}
