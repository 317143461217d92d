/*
 * Tests the page that turns a pasted site link into a downloaded video. Each test starts the stub
 * server on a free port, points the API and static base URLs at it through common prefs, resets
 * WaquAPI so the new bases are used, and fakes an active Wi‑Fi connection. open() reaches the page
 * through the works list's download header and waits until the site grid is filled and the parser
 * script has been synced. parse types a link and taps the title bar action. The outcome is either
 * a crop page given the downloaded file, or a toast.
 */
package com.belvilor.android.general_video.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.general_video.task.SyncParserScriptTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSandboxAuthority.class)
public class LoadSiteVideoActivityTest {

	private ApiServer mServer;
	private String mHost;

	@Before
	public void setUp() {
		// Port 0 lets the server take any free port; mHost is then built from the port it actually
		// got.
		mServer = ApiServer.start(0);
		mHost = "http://127.0.0.1:" + mServer.getPort() + "/";
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", mHost);
		PrefsUtil.saveCommonStringPrefs("url_static_api", mHost);
		// Called after the prefs are saved, so the API picks up the local server's address.
		WaquAPI.getInstance().reset();
		// A connected Wi‑Fi network makes the page treat the device as online; the offline test
		// replaces it with null.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Removing the keys and resetting again keeps later tests from reaching this test's
		// stopped server.
		PrefsUtil.deleteCommonKey("url_waqu_api");
		PrefsUtil.deleteCommonKey("url_static_api");
		WaquAPI.getInstance().reset();
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep and a main-looper drain, about five seconds; on
	 * timeout it returns silently, so callers assert afterwards.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Its refer "pmywork" is what the header passes on as sourceRefer.
	 */
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "pmywork";
		}
	}

	/** Opened as the works list's download header opens it. */
	private LoadSiteVideoActivity open() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Clicking the header starts the page from the host, which gives the same intent the works
		// list produces.
		new DownLoadVideoHeaderView(host).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals("pmywork", started.getStringExtra("sourceRefer"));
		final LoadSiteVideoActivity activity = Robolectric.buildActivity(LoadSiteVideoActivity.class, started).setup().get();
		final GridView sites = (GridView) activity.findViewById(R.id.grid_site);
		// Both conditions are needed: the grid shows the sites, and parsing depends on the script
		// that SyncParserScriptTask stores under SYNC_PARSER.
		idleUntil(() -> sites.getAdapter().getCount() > 0
				&& !PrefsUtil.getCommonStringPrefs(SyncParserScriptTask.SYNC_PARSER, "").isEmpty());
		// The stub offers exactly one site.
		assertEquals(1, sites.getAdapter().getCount());
		return activity;
	}

	private static void parse(LoadSiteVideoActivity activity, String url) {
		((EditText) activity.findViewById(R.id.et_site_video)).setText(url);
		((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction.performClick();
	}

	@Test
	public void aSiteLinkIsParsedDownloadedAndOpenedForCropping() throws Exception {
		final LoadSiteVideoActivity activity = open();
		// The link follows some plain text, so the page has to find the URL inside whatever was
		// pasted.
		parse(activity, "看这个 " + mHost + "site/video.html?wid=w2002");
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnapVideoCropActivity.class.getName(), crop.getComponent().getClassName());
		// the file of w2002: 182 KB of its title
		File file = new File(crop.getStringExtra("video_path"));
		assertTrue(file.exists());
		// The downloaded file must be exactly 182 × 1024 = 186368 bytes.
		assertEquals(182 * 1024, file.length());
	}

	@Test
	public void wrongLinksSaySo() throws Exception {
		final LoadSiteVideoActivity activity = open();
		parse(activity, "没有链接");
		// Text with no link is rejected at once with a toast, without waiting on the server.
		assertEquals("请输入正确的链接", ShadowToast.getTextOfLatestToast());
		// a page without a video
		parse(activity, mHost + "hosts.json");
		idleUntil(() -> "地址解析失败,请检查链接是否支持".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("地址解析失败,请检查链接是否支持", ShadowToast.getTextOfLatestToast());
		// a page that is not there
		parse(activity, mHost + "site/video.html?wid=w9");
		idleUntil(() -> "地址解析失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("地址解析失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		// None of the failed links starts the crop page.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkItSaysSoAndListsNoSites() {
		// The network is cleared before the page is built, so the page's first check finds no
		// connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadSiteVideoActivity activity = Robolectric.buildActivity(LoadSiteVideoActivity.class).setup().get();
		assertEquals(activity.getString(R.string.no_net_error), ShadowToast.getTextOfLatestToast());
		// Without a network no sites are requested, and the grid stays empty.
		assertEquals(0, ((GridView) activity.findViewById(R.id.grid_site)).getAdapter().getCount());
	}
}
