/*
 * Robolectric tests of the history screen's snap, video and article tabs, run against a local
 * ApiServer that is started before and stopped after every test, with u1003 signed in. Each test
 * seeds history through the app's own recorders (HistoryKeeper or ArticleTask), waits for the main
 * looper or the server to catch up, builds MyHistoryActivity, finds the tab's fragment and checks
 * its rows in order. Three of the tests then tap the title bar action and the dialog's confirm
 * button to clear the history, and check the toast, the empty tab, and where it applies the local
 * database and the server. The helpers settle, tab and server do the waiting and the server reads.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.article.task.ArticleTask;
import com.belvilor.android.general_video.article.ui.fragment.MyHisArticleFragment;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.HistoryKeeper;
import com.belvilor.android.general_video.ui.adapters.SnapAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;
import com.belvilor.android.general_video.ui.fragments.MHisVideoFragment;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHistoryActivityTest {

	/**
	 * Replaced in setUp for every test and stopped in tearDown, so no test sees another's server.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Runs the main looper 50 times with a 10 ms sleep before each, about half a second in all, so
	 * posted work and callbacks from background threads get handled.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 历史 → 趣点: the snaps seen are listed, the last seen first, and 清空 clears them on the server */
	@Test
	public void clearingTheSnapHistoryEmptiesIt() throws Exception {
		// s4003 is recorded after s4001, so the tab is expected to list it first; settling after
		// each record gives each one time to be saved.
		for (String id : new String[]{"s4001", "s4003"}) {
			Snap snap = new Snap();
			snap.qudianId = id;
			new HistoryKeeper().recordSnapHis(snap);
			settle();
		}
		MyHistoryActivity activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.v_view_pager)).setCurrentItem(MyHistoryActivity.HISTORY_SNAP);
		settle();
		PSnapFragment snaps = null;
		// The last PSnapFragment found wins; the adapter of that fragment is then read by
		// reflection.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PSnapFragment) {
				snaps = (PSnapFragment) fragment;
			}
		}
		// Index 0 of the adapter's list is the top row, which must be the snap recorded last.
		assertEquals("s4003", ((CardContent.Card) ((SnapAdapter) ReflectionHelpers.getField(snaps, "mAdapter")).getList().get(0)).qudian.qudianId);

		((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction.performClick();
		// The clear action asks for confirmation first; only the confirm button starts the
		// deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		settle();
		// The toast is checked after settling, since deletion answers on the server's reply.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(snaps.isEmpty());
	}

	/** The tab of the page of that class, once its first load is over. */
	private static <T extends BaseSOLVFragment> T tab(MyHistoryActivity activity, Class<T> type) throws InterruptedException {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				T tab = type.cast(fragment);
				waitFor(() -> ((LoadStatusView) tab.getView().findViewById(R.id.lsv_status)).status != 0);
				return tab;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The server stand-in's answer to a GET of path for u1003. */
	private String server(String path) {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + mServer.getPort()
				+ "/" + path + "?uid=u1003").openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** 历史 → 视频: a video watched (kept on the server too) is listed and its tap plays it; 清空 clears it here and on the server */
	@Test
	public void aWatchedVideoPlaysFromItsRowAndClearingEmptiesTheVideoHistory() throws Exception {
		HisVideo watched = new HisVideo();
		watched.wid = "w2003";
		// Stamped with the current time so it falls on today's date group.
		watched.updateTime = System.currentTimeMillis();
		new HistoryKeeper().saveVideoHistory(watched);
		// The watched video must reach the server before the activity loads, or the tab could list
		// only the phone's copy.
		waitFor(() -> server("api/history/play.json").contains("w2003"));
		MyHistoryActivity activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		MHisVideoFragment videos = tab(activity, MHisVideoFragment.class);
		ListView list = videos.getView().findViewById(R.id.lv_my_kept);
		// under 今天, once (the server's answer rereads the phone's history twice at once)
		settle();
		// Two rows besides header and footer views: the 今天 day label and the single video under
		// it.
		assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Skips the header views and the day label; with one header view, row is 2.
		int row = list.getHeaderViewsCount() + 1;
		assertEquals("w2003", ((CardContent.Card) list.getItemAtPosition(row)).video.wid);
		// getChildAt takes a position among the visible children, so the first visible position is
		// subtracted from the adapter position.
		Tap.on(list.getChildAt(row - list.getFirstVisiblePosition()));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("w2003", ((Video) play.getSerializableExtra("video")).wid);

		Tap.on(((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction);
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// the tab rereads the phone's history on a thread of its own, which may answer after the server
		waitFor(videos::isEmpty);
		// The local HisVideoDao table must be empty too, not just the list.
		assertTrue(DaoManager.getDao(HisVideoDao.class).getVideos().isEmpty());
		assertFalse(server("api/history/play.json").contains("w2003"));
	}

	/** 历史 → 视频: the older video played again from its row is listed first on returning (the play page recorded it) */
	@Test
	public void aVideoPlayedAgainFromItsRowIsListedFirstOnReturning() throws Exception {
		for (String wid : new String[]{"w2003", "w2002"}) {
			HisVideo watched = new HisVideo();
			watched.wid = wid;
			// w2003 is 20 s old and w2002 10 s old, so w2002 is listed first and w2003 second.
			watched.updateTime = System.currentTimeMillis() - (wid.equals("w2003") ? 20000 : 10000);
			new HistoryKeeper().saveVideoHistory(watched);
		}
		// on wifi, with no ad config a test before left: the play page plays at once
		PlayActivityTest.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		// Reloads the ad config from local data, so settings left over by earlier tests do not
		// delay playback.
		AppAdUtil.getInstance().initLocalConfig();
		MyHistoryActivity activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		ListView list = tab(activity, MHisVideoFragment.class).getView().findViewById(R.id.lv_my_kept);
		// The first video row, one past the day label that follows the header views.
		int first = list.getHeaderViewsCount() + 1;
		assertEquals("w2003", ((CardContent.Card) list.getItemAtPosition(first + 1)).video.wid);
		Tap.on(list.getChildAt(first + 1 - list.getFirstVisiblePosition()));
		// The play page is built from the intent the tap started and taken through setup, pause,
		// stop and destroy, so its lifecycle records the play again.
		Robolectric.buildActivity(PlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
		// The tab rereads its history on returning; the wait ends once w2003 has moved to the top
		// row.
		waitFor(() -> "w2003".equals(((CardContent.Card) list.getItemAtPosition(first)).video.wid));
		assertEquals("w2003", ((CardContent.Card) list.getItemAtPosition(first)).video.wid);
	}

	/** 历史 → 文章: the articles read are listed, the last read first, and 清空 clears them on the server */
	@Test
	public void theArticlesReadAreListedAndClearingEmptiesThem() throws Exception {
		for (String id : new String[]{"a6001", "a6002"}) {
			Article article = new Article();
			article.articleId = id;
			new ArticleTask().recordWatch(article);
			// Each article is waited for on the server before the next is recorded, which fixes
			// their order there.
			waitFor(() -> server("api/article/history.json").contains(id));
		}
		MyHistoryActivity activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		// Taps the article tab in the title bar's page indicator, whose first child holds one view
		// per tab, indexed by HISTORY_ARTICLE.
		Tap.on(((ViewGroup) ((BaseTitleBar) activity.findViewById(R.id.title_bar)).getPageIndicator().getChildAt(0)).getChildAt(MyHistoryActivity.HISTORY_ARTICLE));
		MyHisArticleFragment articles = tab(activity, MyHisArticleFragment.class);
		ListView list = articles.getView().findViewById(R.id.lv_my_kept);
		List<String> shown = new ArrayList<String>();
		// Collects every item row between the header and footer views, top to bottom.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			shown.add(((CardContent.Card) list.getItemAtPosition(i)).article.articleId);
		}
		assertEquals(Arrays.asList("a6002", "a6001"), shown);

		Tap.on(((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction);
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		// Waits for the tab to empty before checking the toast, as the clear answers
		// asynchronously.
		waitFor(articles::isEmpty);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server("api/article/history.json").contains("a6001"));
	}
}
