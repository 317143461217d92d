/*
 * Checks what MyHisVideosPresenter delivers for the history tab: from the local HisVideoDao store
 * for a guest, and from the server's synced history for a signed-in user. Each test points WaquAPI
 * at a local ApiServer, saves watch records with watched, and reads the first page through
 * historyPage. That helper turns section header cards into their titles and video cards into their
 * wids.
 */
package com.belvilor.android.general_video.presenter;

import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent.Card;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHisVideosPresenterTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// Port 0 lets the server take any free port; the base URL saved next uses the port it
		// reports, and reset makes WaquAPI pick that URL up.
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		WaquAPI.getInstance().reset();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// the next test's hosts are the setting again
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	private static void watched(String wid, long updateTime) {
		HisVideo v = new HisVideo();
		v.wid = wid;
		v.updateTime = updateTime;
		DaoManager.getDao(HisVideoDao.class).save(v);
	}

	/** The history page as the history tab gets it: titles by their text, videos by wid. */
	private static List<String> historyPage() throws InterruptedException {
		final List<String> shown = new ArrayList<String>();
		new MyHisVideosPresenter().getData(new PresenterListener<Object>() {
			@Override
			public void onProvideVideos(List<Object> videos, boolean showRefresh) {
				// Cards whose ct is show_title are section headers and are recorded by title,
				// every other card by its video's wid, so one list shows both the grouping and the
				// order.
				for (Object o : videos) {
					Card c = (Card) o;
					shown.add("show_title".equals(c.ct) ? c.title : c.video.wid);
				}
			}

			@Override
			public void onProvideTopics(List<Topic> topics) {
			}

			@Override
			public void onEmpty() {
				shown.add("empty");
			}
		}, "phis_video");
		// Polls up to 300 rounds of 10 ms, about 3 seconds, and stops at the first non-empty list,
		// so only the first delivery is returned; an empty page ends the wait through the added
		// marker.
		for (int i = 0; i < 300 && shown.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown;
	}

	@Test
	public void loggedOutTheStoresHistoryIsShownNewestFirstUnderTodayAndEarlier() throws Exception {
		long now = System.currentTimeMillis();
		watched("w2001", now - 2000);
		// 30 days in milliseconds is 2,592,000,000, more than an int can hold, so the long 30L
		// keeps the product from overflowing.
		watched("w2002", now - 30L * 24 * 3600 * 1000);
		watched("w2003", now - 1000);
		assertEquals(Arrays.asList("今天", "w2003", "w2001", "更早", "w2002"), historyPage());
	}

	@Test
	public void loggedInTheServersHistoryReplacesTheStores() throws Exception {
		UserInfo user = new UserInfo();
		user.uid = "u1001";
		Session.getInstance().login(user);
		watched("w2004", System.currentTimeMillis());
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getPort()
				+ "/api/history/sync.json?uid=u1001").openConnection();
		// Enabling output makes HttpURLConnection send a POST with the form body written below;
		// getResponseCode then waits for the server, so the sync has finished before the page is
		// read.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("videoArray=w2003:p3001:music:5000:" + (System.currentTimeMillis() - 1000) + ";").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		assertEquals(Arrays.asList("今天", "w2003"), historyPage());
		// The local w2004 saved before the sync is gone: only the server's entry is stored.
		assertEquals(1, DaoManager.getDao(HisVideoDao.class).getVideos().size());
		// the position watched to, the playlist it was played in and its play keys (慢放, 循环) come back with it
		HisVideo stored = DaoManager.getDao(HisVideoDao.class).getVideos().get(0);
		assertEquals(5000, stored.msec);
		assertEquals("p3001", stored.playlist);
		assertTrue(stored.slow && stored.loop);
	}
}
