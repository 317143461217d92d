package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.ui.fragments.LikeFragment;
import com.belvilor.android.general_video.ui.fragments.MeFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void onWifi() {
		// on Wi-Fi, as a device names its network (Robolectric's default network has no type name)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The home hands a pushed video to MainActivity, which plays it; its four tabs page and the me tab opens its rows. */
	@Test
	public void homeHandsAnInstalledAppsVideoToMainActivityWhichPlaysIt() {
		Video video = new Video();
		video.wid = "w2002";
		video.title = "街头吉他";
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("force_install_video", video);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, push).setup().get();
		Intent forwarded = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// the floating bubble opens the feedback centre
		Tap.on(main.mFloatingWin.getBubbleTv());
		assertEquals(FeedbackCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
		// the count of new offline videos stands on the 缓存 tab
		((com.belvilor.android.general_video.ui.extendviews.NaviTab) main.findViewById(R.id.v_navi_tab)).setTipDotCount(1);
		shadowOf(Looper.getMainLooper()).idle();
		android.graphics.Rect offline = new android.graphics.Rect();
		android.graphics.Rect dot = new android.graphics.Rect();
		main.findViewById(R.id.tv_tab_offline).getGlobalVisibleRect(offline);
		main.findViewById(R.id.tv_tip_dot).getGlobalVisibleRect(dot);
		assertTrue(offline.contains(dot.centerX(), dot.centerY()));
		main.setSelectTab(MainActivity.TAB_ME);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pme", main.getRefer());
		MeFragment me = (MeFragment) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().instantiateItem(
				(ViewPager) main.findViewById(R.id.view_pager), MainActivity.TAB_ME);
		// each row shows its word
		assertEquals("观看历史", ((android.widget.TextView) me.mViewHistory.getChildAt(0)).getText().toString());
		me.mViewHistory.performClick();
		assertEquals(MyHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The like tab lists the server's videos to guess; a row's 离线 downloads its video */
	@Test
	public void likeTabListsTheVideosToGuessAndARowsOfflineDownloadsIt() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
			LikeFragment like = (LikeFragment) pager.getAdapter().instantiateItem(pager, MainActivity.TAB_LIKE);
			// the previews start muted; the floating icon turns the sound on for every list
			main.mFloatingWin.getMuteIv().performClick();
			assertEquals(false, com.belvilor.android.framework.utils.PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true));
			for (int i = 0; i < 300 && like.mListView.getCount() == like.mListView.getHeaderViewsCount() + like.mListView.getFooterViewsCount(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(like.mListView.getCount() > like.mListView.getHeaderViewsCount() + like.mListView.getFooterViewsCount());

			ListView list = like.mListView;
			// after the first video, the topics to follow; one opens its page, which answers the home (103)
			ViewGroup strip = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list)).getChildAt(0);
			strip.getChildAt(0).performClick();
			assertEquals(103, shadowOf(main).getNextStartedActivityForResult().requestCode);
			int row = list.getHeaderViewsCount();
			while (!(list.getAdapter().getItem(row) instanceof Video)) {
				row++;
			}
			Video video = (Video) list.getAdapter().getItem(row);
			// with videos in, 去关注 is gone; a row's ⋯ opens its menu
			assertFalse(main.findViewById(R.id.btn_go_like).isShown());
			Tap.on(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.img_item_action));
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			// the floating keys, a window above the menu's, step aside while it is open (and are back at the end)
			assertFalse(main.mFloatingWin.getBubbleTv().isShown());
			// its 收藏 is the play page's heart
			ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.v_menu_container);
			TextView favor = (TextView) items.getChildAt(1);
			assertEquals("收藏", favor.getText().toString());
			favor.performClick();
			for (int i = 0; i < 300 && !video.saved; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
			list.getAdapter().getView(row, null, list).findViewById(R.id.img_offline).performClick();
			for (int i = 0; i < 300 && !FileHelper.downloadOfflineVideo(video.wid); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(FileHelper.downloadOfflineVideo(video.wid));
			// on the phone, it is counted on the 缓存 tab (once its row is stored after the file)
			TextView dot = (TextView) main.findViewById(R.id.tv_tip_dot);
			for (int i = 0; i < 300 && !"1".equals(dot.getText().toString()); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("1", dot.getText().toString());
			// the feed goes on past its end, round again: the list grows and the floating icons stay
			for (int more = 0; more < 2; more++) {
				int shown = list.getCount();
				like.onMore();
				for (int i = 0; i < 300 && list.getCount() == shown; i++) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idle();
				}
				assertTrue(list.getCount() > shown);
			}
			assertTrue(main.mFloatingWin.getBubbleTv().isShown());
		} finally {
			server.stop();
		}
		// with no network, that home opened again offers the cached video when 喜欢 does not load
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("目前网络不畅，是否观看离线视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The home's 喜欢 tab, once its first preview plays. */
	private static LikeFragment likeTabPreviewing(MainActivity main) throws InterruptedException {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		LikeFragment like = (LikeFragment) pager.getAdapter().instantiateItem(pager, MainActivity.TAB_LIKE);
		for (int i = 0; i < 300 && !like.mListView.isPlayerShow(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
		return like;
	}

	/** 喜欢's preview scrolled off the screen: the rows that reuse its view show their picture and ▶ */
	@Test
	public void aPreviewScrolledOffLeavesNoBlankRow() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			LikeFragment like = likeTabPreviewing(main);
			ListView list = like.mListView;
			// a finger on the screen: the list in touch mode, as while it is scrolled
			ReflectionHelpers.callInstanceMethod(list.getRootView().getParent(), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
			for (int k = 0; k < 6; k++) {
				list.scrollListBy(120);
				shadowOf(Looper.getMainLooper()).idle();
			}
			like.mListView.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idle();
			int playing = ReflectionHelpers.getField(list, "mPlayPosition");
			for (int i = 0; i < list.getChildCount(); i++) {
				com.belvilor.android.general_video.ui.extendviews.VideoCtrlAttribute keys = list.getChildAt(i).findViewById(R.id.v_ctrl_attr);
				if (keys != null && list.getFirstVisiblePosition() + i != playing) {
					assertEquals(View.VISIBLE, keys.mVideoImage.getVisibility());
				}
			}
		} finally {
			server.stop();
		}
	}

	/** A preview stopped (the page left, and back on mobile data, where none starts) lets its player go: the mute key then
	 *  changes the setting alone (a released player throws) */
	@Test
	public void theMuteKeyAfterAStoppedPreviewTouchesNoReleasedPlayer() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			LikeFragment like = likeTabPreviewing(main);
			assertTrue(like.mListView.isPlayerShow());
			// prepared, it plays; leaving the page stops it, and the view lets its player go, as a phone's VideoView does
			android.widget.VideoView preview = ReflectionHelpers.getField(like.mListView, "mPlayer");
			android.media.MediaPlayer player = new android.media.MediaPlayer();
			shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			shadowOf(preview).getOnPreparedListener().onPrepared(player);
			controller.pause();
			player.release();
			PlayActivityTest.setNetwork(ConnectivityManager.TYPE_MOBILE);
			controller.resume();
			assertFalse(like.mListView.isPlayerShow());
			main.mFloatingWin.getMuteIv().performClick();
			assertEquals(false, com.belvilor.android.framework.utils.PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true));
		} finally {
			server.stop();
		}
	}

	/** Back from a topic page where the previews' sound was turned on, the home's key says so */
	@Test
	public void theMuteKeyShowsTheStateTurnedOnATopicPage() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.pause().stop();
		TopicVideosActivity page = Robolectric.buildActivity(TopicVideosActivity.class, TopicVideosActivityTest.music()).setup().get();
		ReflectionHelpers.<com.belvilor.android.general_video.feedback.FbFloatingWs>getField(page, "mFloatingWin").getMuteIv().performClick();
		home.restart().start().resume();
		assertEquals(R.drawable.ic_mute, shadowOf(home.get().mFloatingWin.getMuteIv().getDrawable()).getCreatedFromResId());
	}

	/** Back from 设置 where 列表预览播放 was turned off, the home's mute key is gone; turned on again, it is back */
	@Test
	public void theMuteKeyFollowsThePreviewSetting() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.VISIBLE, home.get().mFloatingWin.getMuteIv().getVisibility());
		for (int shown : new int[]{View.GONE, View.VISIBLE}) {
			home.pause().stop();
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			ReflectionHelpers.<android.widget.CheckBox>getField(settings, "mPreviewCb").performClick();
			home.restart().start().resume();
			assertEquals(shown, home.get().mFloatingWin.getMuteIv().getVisibility());
		}
	}

	/** 喜欢页的"去关注话题"等着结果(104): 回来时首页让喜欢页按关注的话题取数据 */
	@Test
	public void goLikeTopicsAnswersTheHomesLikeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_go_like).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(104, request.requestCode);
		TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class, request.intent).setup().get();
		topics.finish();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(topics).getResultCode());
		shadowOf(main).receiveResult(request.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
		assertEquals(main.getString(R.string.action_choose_topic), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** 存储空间不足时一打开就提示 */
	@Test
	public void littleFreeSpaceIsToldAtTheStart() {
		File root = new File(FileHelper.getRootDirectory());
		root.mkdirs();
		ShadowStatFs.registerStats(root, 100, 10, 10);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("存储空间不足，缓存视频可能失败，请清理空间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
