/*
 * Robolectric tests of KeepedActivity against a local ApiServer. Videos are kept through
 * Keeper.keep, and a playlist is followed through a blocking ATTEND_PLAYLIST request before the
 * activity is built. The tests open each kept video's long-press popup, click its menu entries by
 * their text, and check the adapter, the KeepVideoDao rows, the files on disk and the
 * LoadStatusView. The loops that poll sleep 10 to 50 ms and idle the main looper on each pass,
 * because the results of network requests arrive on it.
 */
package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.player.view.EmptyHeaderView;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepedActivityTest {

	/**
	 * A fresh server for each test, started in setUp and stopped in tearDown.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Keeps a video whose title is its own wid, under the application context.
	 */
	private static void keep(String wid) {
		Video v = new Video();
		v.wid = wid;
		v.title = wid;
		Keeper.keep(RuntimeEnvironment.getApplication(), null, v, "t", false);
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text; returns null
	 * when none matches. contentEquals compares the CharSequence without turning it into a String.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void keptVideosAndFollowedPlaylistsAreListedAndUnkept() throws Exception {
		keep("w2001");
		// Spaces the two keeps apart so that their order is fixed; row 0 is expected to be w2002.
		Thread.sleep(5);
		keep("w2002");
		// the viewer follows a playlist on the server
		ParamBuilder pb = new ParamBuilder();
		pb.append("qdid", "p3002");
		// getSync blocks, so the server holds the follow before the activity asks for the list.
		ServiceManager.getNetworkService().getSync(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().ATTEND_PLAYLIST));

		// The controller is kept so that the test can pause and resume the activity later.
		org.robolectric.android.controller.ActivityController<KeepedActivity> controller = Robolectric.buildActivity(KeepedActivity.class).setup();
		KeepedActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.v_view_pager);
		// findList skips any list wrapped in a HeaderViewListAdapter, such as the playlist list,
		// and so returns the kept-video list.
		ListView videos = findList(pager);
		assertEquals(2, videos.getAdapter().getCount());
		assertEquals("w2002", ((Video) videos.getAdapter().getItem(0)).wid);

		// 取消收藏 from the long-press menu
		videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
		// The application shadow's latest popup is the menu the long press has just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(menu.getContentView(), activity.getString(R.string.action_un_keep)).performClick();
		assertEquals(1, videos.getAdapter().getCount());
		assertEquals(1, KeepVideoDao.getInstance().getAll().size());
		// the last one too: the tab says it is empty
		videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), activity.getString(R.string.action_un_keep)).performClick();
		assertEquals(0, videos.getAdapter().getCount());
		// The LoadStatusView is the first child of the list's parent; with no rows left its status
		// is 1.
		assertEquals(1, ((com.belvilor.android.general_video.ui.extendviews.LoadStatusView) ((ViewGroup) videos.getParent()).getChildAt(0)).status);
		// one kept on a page opened from here (the play page's 缓存) is listed on coming back
		controller.pause();
		keep("w2003");
		controller.resume();
		assertEquals("w2003", ((Video) videos.getAdapter().getItem(0)).wid);
		// With a row in the list again, the status becomes 3.
		assertEquals(3, ((com.belvilor.android.general_video.ui.extendviews.LoadStatusView) ((ViewGroup) videos.getParent()).getChildAt(0)).status);
		// kept without a download, it plays under no 我的下载 strip
		videos.performItemClick(null, 0, 0);
		// PlayActivity is built from the intent the row click started, so the play page's header
		// can be checked.
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(((ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0) instanceof EmptyHeaderView);

		// its tab shows the followed playlists
		Tap.on(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0)).getChildAt(1));
		ListView playlists = (ListView) activity.findViewById(R.id.home_list);
		// Up to 500 passes of 10 ms each, so at most 5 s. The list wraps its HomeAdapter in a
		// HeaderViewListAdapter, which is unwrapped here.
		for (int i = 0; i < 500 && ((HomeAdapter) ((android.widget.HeaderViewListAdapter) playlists.getAdapter()).getWrappedAdapter()).getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		HomeAdapter adapter = (HomeAdapter) ((android.widget.HeaderViewListAdapter) playlists.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("p3002", adapter.getList().get(0).playlist.id);
		// its card counts the viewer's follow and its videos' plays
		assertEquals(1, adapter.getList().get(0).playlist.favCount);
		assertTrue(adapter.getList().get(0).playlist.watchCount > 0);

		// unfollowed on its detail page, the playlist is off the list on the way back
		adapter.getView(0, null, playlists).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		PlayListDetailActivity detail = Robolectric.buildActivity(PlayListDetailActivity.class, opened.intent).setup().get();
		// Waits until the detail page has loaded the playlist as liked; only then does the action
		// button unfollow it.
		for (int i = 0; i < 500 && !detail.getPlayList().liked; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		detail.mTitleBar.mAction.performClick();
		for (int i = 0; i < 500 && detail.getPlayList().liked; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Delivers the detail page's result code and intent back to the list, as a return from
		// that page would.
		shadowOf(activity).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		for (int i = 0; i < 500 && adapter.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, adapter.getCount());
	}

	/** 分享 from a kept video's long-press menu offers the share targets; 分享给微信好友 sends it to WeChat */
	@Test
	public void aKeptVideoIsSharedFromItsMenu() throws Exception {
		Video kept = new Video();
		kept.wid = "w2001";
		kept.title = "猫咪开门";
		kept.imgUrl = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/w2001.jpg";
		Keeper.keep(RuntimeEnvironment.getApplication(), null, kept, "t", false);
		// Collects the action of each share broadcast, so the test can check how many arrived.
		List<String> answers = new ArrayList<String>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		}, new IntentFilter("action_share_success"));
		KeepedActivity activity = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		ListView videos = findList(activity.findViewById(R.id.v_view_pager));
		videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(menu.getContentView(), activity.getString(R.string.action_share)).performClick();
		// The share-target dialog lists AppInfo items; the one labelled "分享给微信好友" is clicked.
		ShadowAlertDialog apps = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if ("分享给微信好友".equals(((AppInfo) apps.getAdapter().getItem(i)).label)) {
				apps.clickOnItem(i);
			}
		}
		// Idles the main looper so the local broadcast reaches the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one success broadcast came back.
		assertEquals("[action_share_success]", answers.toString());
		// Sharing does not remove the keep.
		assertEquals(1, KeepVideoDao.getInstance().getAll().size());
	}

	/** 删除文件 from a kept video's long-press menu: its copy is gone, it stays kept, and 我的下载 lists it no more */
	@Test
	public void aKeptVideosFileIsDeletedFromItsMenu() throws Exception {
		Video video = new Video();
		video.wid = "w2001";
		video.title = "猫咪开门";
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video, "t", false);
		KeepVideo kept = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001");
		// Marks the keep as downloaded, so that a downloaded copy is expected for it.
		kept.keepDownload = 1;
		kept.downloadStatus = KeepVideo.STATUS_DOWNLOADED;
		KeepVideoDao.getInstance().update(kept);
		java.io.File copy = new java.io.File(FileHelper.getRealDownloadsDir(), "w2001");
		copy.mkdirs();
		// A one-byte copy at the downloads dir, under w2001/w2001.mp4.
		java.nio.file.Files.write(new java.io.File(copy, "w2001.mp4").toPath(), new byte[]{1});
		KeepedActivity activity = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		ListView videos = findList(activity.findViewById(R.id.v_view_pager));
		videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(menu.getContentView(), activity.getString(R.string.action_delete_file)).performClick();
		// The file copy is gone, but the kept row stays.
		assertFalse(FileHelper.downloadRealDownVideo("w2001"));
		assertEquals(1, KeepVideoDao.getInstance().getAll().size());
		// Not one kept video counts as downloaded any more.
		assertTrue(KeepVideoDao.getInstance().getDownloadedListByFavorTime().isEmpty());
	}

	/**
	 * Depth-first search for the first ListView whose adapter is not a HeaderViewListAdapter;
	 * returns null when none is found.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView && !(((ListView) v).getAdapter() instanceof android.widget.HeaderViewListAdapter)) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
