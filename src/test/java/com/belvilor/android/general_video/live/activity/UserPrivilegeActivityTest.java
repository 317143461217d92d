/*
 * Exercises the live user-privilege screens against the ApiServer stub, signed in as u1003 with
 * only a uid set. One test goes from the user centre's badge to her badge list, then wears a badge
 * from the privilege pager's badge grid and checks the toasts and flag. The other finds the level
 * fragment in the pager, reads the URL its WebView loaded and fetches that URL over HTTP to
 * compare the page the stub returns. Waiting is either a fixed run of looper drains, or
 * ArticleDetailActivityTest.waitFor with a condition.
 */
package com.belvilor.android.general_video.live.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.dynamic.ui.BadgeListActivity;
import com.belvilor.android.general_video.live.fragment.UserGradeAndCarsFragment;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserCenterActivity;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPrivilegeActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Image loading is set up before any screen shows avatars or badges.
		ImageLoaderUtil.initLoader(0);
		UserInfo me = new UserInfo();
		me.uid = "u1003";
		Session.getInstance().login(me);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Unlike a condition wait, this always runs the full ms / 10 rounds: waitFor(500) means 50
	 * rounds of a 10 ms sleep and a looper drain.
	 */
	private static void waitFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void badgesAreWornFromThePrivilegesAndListedForTheUser() throws Exception {
		// the user's centre shows the badge she wears in its header, which opens her badge list: both she holds
		Intent centre = new Intent(RuntimeEnvironment.getApplication(), LiveUserCenterActivity.class).putExtra("uid", "u1003");
		LiveUserCenterActivity user = Robolectric.buildActivity(LiveUserCenterActivity.class, centre).setup().get();
		waitFor(500);
		Tap.on(user.findViewById(R.id.badge_view));
		// The badge list is built from the intent the tap started, so it opens for the same user.
		BadgeListActivity list = Robolectric.buildActivity(BadgeListActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		ListView badges = (ListView) list.findViewById(R.id.slv_msg);
		// The wrapped adapter leaves out the header views, so 2 is exactly the two badges the user
		// holds.
		ArticleDetailActivityTest.waitFor(() -> ((HeaderViewListAdapter) badges.getAdapter()).getWrappedAdapter().getCount() == 2);

		// and wears the other from her privileges
		UserPrivilegeActivity activity = Robolectric.buildActivity(UserPrivilegeActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.v_view_pager)).setCurrentItem(2);
		// Each step of the condition guards the next: the grid, then its adapter, then the two
		// badges.
		ArticleDetailActivityTest.waitFor(() -> activity.findViewById(R.id.gv_badge_view) != null
				&& ((GridView) activity.findViewById(R.id.gv_badge_view)).getAdapter() != null
				&& ((GridView) activity.findViewById(R.id.gv_badge_view)).getAdapter().getCount() == 2);
		GridView grid = (GridView) activity.findViewById(R.id.gv_badge_view);

		grid.performItemClick(null, 0, 0);
		// Wearing is confirmed by the server, so the success toast is waited for before the flag
		// is read.
		ArticleDetailActivityTest.waitFor(() -> "佩戴新星徽章成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((Badge) grid.getAdapter().getItem(0)).isCurrentOn);
		// A second tap on the worn badge is answered at once with the already-worn toast, with no
		// wait.
		grid.performItemClick(null, 0, 0);
		assertEquals("您已佩戴该徽章", ShadowToast.getTextOfLatestToast());
	}

	/** The level tab loads the server's level page for the signed-in user. */
	@Test
	public void levelTabLoadsTheUsersLevelPage() throws Exception {
		UserPrivilegeActivity activity = Robolectric.buildActivity(UserPrivilegeActivity.class).setup().get();
		// the second tab is the guard list the first commit loads there (MY_STARS: 加载守护列表)
		assertEquals("守护", ((ViewPager) activity.findViewById(R.id.v_view_pager)).getAdapter().getPageTitle(1).toString());
		String url = null;
		// The grade page is found by its refer value among all fragments, so its position in the
		// pager is not assumed.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserGradeAndCarsFragment && "live_privilege_grade".equals(((UserGradeAndCarsFragment) f).getFragmentRefer())) {
				url = shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.common_webview)).getLastLoadedUrl();
			}
		}
		// The URL is used as the failure message, which shows what was loaded if the prefix check
		// fails.
		assertTrue(url, url.startsWith(com.belvilor.android.general_video.config.WaquAPI.getInstance().MY_LEVEL));
		// The page is fetched outside the WebView, so the check covers the stub's response for
		// this user.
		assertEquals("<html><body><h1>阿青</h1><p>等级 3</p><p>星级 0</p></body></html>", fetch(url));
	}

	/**
	 * Makes a real HTTP GET, requires status 200 and decodes the whole body as UTF-8.
	 */
	private static String fetch(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return new String(org.apache.commons.io.IOUtils.toByteArray(c.getInputStream()), "UTF-8");
	}
}
