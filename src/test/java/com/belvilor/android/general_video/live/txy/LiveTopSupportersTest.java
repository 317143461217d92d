/*
 * Opens live room l5001 under a stub API server and a session signed in with the default sid user
 * info, taps the room's coin count, and checks which top-supporters web page loads. It then feeds
 * a user link to that page's WebViewClient and expects the login screen to start next.
 */
package com.belvilor.android.general_video.live.txy;

import android.webkit.WebView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTopSupportersTest {

	private ApiServer mServer;
	private AvLiveActivity mActivity;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
	}

	@After
	public void tearDown() {
		// the room leaves the group's listeners, as when it closes
		TIMManager.getInstance().removeMessageListener(mActivity);
		mServer.stop();
	}

	/** The room's coin count opens its top supporters page; a guest who follows a link of the page is asked to log in. */
	@Test
	public void coinCountOpensTheRoomsTopPageAndItsLinkAsksAGuestToLogIn() throws Exception {
		// Kept in mActivity so tearDown can remove it as a message listener.
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		// Waits until the room's anchor arrives before tapping.
		waitFor(() -> activity.getLive().anchor != null);
		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.tv_live_wacoin));
		// Runs queued main-thread work so the page gets loaded.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		// The receiveWacoin flag chooses both the expected URL and, below, which fragment's
		// WebView to read.
		String top = activity.getLive().receiveWacoin ? WaquAPI.getInstance().LIVE_TOP_WACOIN : WaquAPI.getInstance().LIVE_TOP_WADIAMOND;
		WebView page = activity.findViewById(activity.getLive().receiveWacoin ? R.id.fragment_wacoin : R.id.fragment_wadiamond).findViewById(R.id.webview);
		String loaded = shadowOf(page).getLastLoadedUrl();
		// Only the expected prefix is compared, so any parameters after lsid are ignored; a
		// shorter loaded URL is compared whole and fails.
		assertEquals(top + "&lsid=l5001", loaded.substring(0, Math.min(loaded.length(), (top + "&lsid=l5001").length())));

		// Calls the client directly, as a tap on that link would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "waqu://user?uid=u1001");
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
