package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.player.view.PlayListHeaderView;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayListDetailActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private PlayListDetailActivity open(String plid) throws InterruptedException {
		PlayList pl = new PlayList();
		pl.id = plid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListDetailActivity.class);
		intent.putExtra("playlist", pl);
		PlayListDetailActivity activity = Robolectric.buildActivity(PlayListDetailActivity.class, intent).setup().get();
		for (int i = 0; i < 300 && activity.mStatusView.getVisibility() == android.view.View.VISIBLE
				&& activity.mAdapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void listsThePlaylistsVideosFromTheServerInOrder() throws Exception {
		PlayListDetailActivity activity = open("p3001");
		assertEquals(2, activity.mAdapter.getCount());
		assertEquals("w2001", activity.mAdapter.getList().get(0).video.wid);
		assertEquals("w2004", activity.mAdapter.getList().get(1).video.wid);
		// its cards name each video's topic
		assertEquals("萌宠", activity.mAdapter.getList().get(0).video.getTopic().name);
		// the playlist the server sends replaces the one the page was opened with
		assertEquals("周末轻松看", activity.getPlayList().name);
		// a row's menu icon opens its menu
		Tap.on(activity.mListView.getChildAt(activity.mListView.getHeaderViewsCount()).findViewById(R.id.img_video_action));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// a pull down from the top refreshes it; failing (the network gone), it keeps what it shows
		mServer.stop();
		PlayActivityTest.swipe(activity.mListView, 50, 5, 0, 600, 20);
		assertTrue(activity.mListView.isRefreshing());
		for (int i = 0; i < 300 && activity.mListView.isRefreshing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.mListView.isRefreshing());
		assertEquals(2, activity.mAdapter.getCount());
		assertEquals(android.view.View.GONE, activity.mStatusView.getVisibility());
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// the title bar's search, which the page leaves shown, opens the search
		activity.mTitleBar.mImageSearch.performClick();
		assertEquals(com.belvilor.android.general_video.search.ui.SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a playlist the server doesn't know leaves the list empty
		assertEquals(0, open("p0").mAdapter.getCount());
	}

	/** 关注 on a page loaded before the playlist was followed elsewhere: the page catches up, not 关注失败 */
	@Test
	public void aStaleFollowButtonCatchesUp() throws Exception {
		SignIn.as("u1003");
		final PlayListDetailActivity activity = open("p3001");
		assertEquals("关注", activity.mTitleBar.mAction.getText().toString());
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/playlist/attend.json?uid=u1003&qdid=p3001").openStream().close();
		activity.mTitleBar.mAction.performClick();
		for (int i = 0; i < 300 && !"已关注".contentEquals(activity.mTitleBar.mAction.getText()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("已关注", activity.mTitleBar.mAction.getText().toString());
	}

	@Test
	public void aVideoTappedPlaysUnderThePlaylistsCard() throws Exception {
		PlayListDetailActivity activity = open("p3001");
		ViewGroup row = (ViewGroup) activity.mAdapter.getView(0, null, activity.mListView);
		row.getChildAt(0).performClick();
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("w2001", play.getCurVideo().wid);
		assertTrue(((ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0) instanceof PlayListHeaderView);
	}

	/** 已关注 on a followed playlist unfollows it: the server lets it go, the page says 关注 and tells its caller to refresh */
	@Test
	public void aFollowedPlaylistIsUnfollowed() throws Exception {
		SignIn.as("u1003");
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/playlist/attend.json?uid=u1003&qdid=p3001").openStream().close();
		final PlayListDetailActivity activity = open("p3001");
		assertEquals("已关注", activity.mTitleBar.mAction.getText().toString());
		activity.mTitleBar.mAction.performClick();
		for (int i = 0; i < 2000 && !"关注".contentEquals(activity.mTitleBar.mAction.getText()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("关注", activity.mTitleBar.mAction.getText().toString());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh", false));
		// a page opened afresh shows it unfollowed: the server let it go
		assertEquals("关注", open("p3001").mTitleBar.mAction.getText().toString());
	}
}
