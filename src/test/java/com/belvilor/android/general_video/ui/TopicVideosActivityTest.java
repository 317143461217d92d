package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.feedback.FbFloatingWs;
import com.belvilor.android.general_video.ui.fragments.TopicOrdersBigModelFragment;
import com.belvilor.android.general_video.ui.fragments.TopicRecomBigModelFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicVideosActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The page of the 音乐 topic, as its invoke asks for it */
	static Intent music() {
		Topic topic = new Topic();
		topic.cid = "music";
		topic.name = "音乐";
		return new Intent().putExtra("topic", topic);
	}

	/** The page's rank list, once its rows came in */
	private static ListView rankRows(TopicVideosActivity activity) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		ListView list = ((TopicOrdersBigModelFragment) ((TopicVideosActivity.IndicatorAdapter) pager.getAdapter()).mFragments[TopicVideosActivity.TAB_RANK]).mListView;
		ArticleDetailActivityTest.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	/** A topic not followed opens on its rank tab, whose rows open their menus; a tap on the recommend tab shows that page. */
	@Test
	public void aTapOnATabShowsItsPage() throws Exception {
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(TopicVideosActivity.TAB_RANK, pager.getCurrentItem());
		// its rows come in; a row's ⋯ opens its menu
		ListView list = rankRows(activity);
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("a row spans the list", list.getWidth(), row.getWidth());
		// nothing is being taken offline: no row spins the mark
		assertFalse(row.findViewById(R.id.img_offline_nai).isShown());
		Tap.on(row.findViewById(R.id.img_item_action));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// the rank has nothing to refresh: a pull leaves no 正在刷新 behind
		PlayActivityTest.swipe(list, 50, 5, 0, 600, 20);
		assertFalse(((com.belvilor.android.general_video.ui.widget.ScrollOverListView) list).isRefreshing());
		Tap.on(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0)).getChildAt(TopicVideosActivity.TAB_REC));
		assertEquals(TopicVideosActivity.TAB_REC, pager.getCurrentItem());
	}

	/** The page's header is the topic's picture blurred, once the picture has been shown elsewhere (the home's topic icons) */
	@Test
	public void theHeaderIsTheTopicsPictureBlurred() throws Exception {
		// the loader is a singleton that keeps its first disk folder: start it on this run's, as the app's start does
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		com.belvilor.android.general_video.config.Settings.initUserData();
		final boolean[] cached = {false};
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, "music"),
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, android.graphics.Bitmap picture) {
				cached[0] = true;
			}
		});
		ArticleDetailActivityTest.waitFor(() -> cached[0]);
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		assertTrue(((ImageView) activity.findViewById(R.id.blur_title_view)).getDrawable() != null);
	}

	/** The recommend tab pulled with the server gone keeps its rows, with no load state under them, and its paging point */
	@Test
	public void aFailedPullOnTheRecommendTabKeepsItsRows() throws Exception {
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		pager.setCurrentItem(TopicVideosActivity.TAB_REC);
		TopicRecomBigModelFragment rec = (TopicRecomBigModelFragment) ((TopicVideosActivity.IndicatorAdapter) pager.getAdapter()).mFragments[TopicVideosActivity.TAB_REC];
		ArticleDetailActivityTest.waitFor(() -> rec.mListView != null && rec.mListView.getChildCount() > rec.mListView.getHeaderViewsCount());
		android.widget.ListAdapter videos = ((android.widget.HeaderViewListAdapter) rec.mListView.getAdapter()).getWrappedAdapter();
		int shown = videos.getCount();
		mServer.stop();
		PlayActivityTest.swipe(rec.mListView, 50, 5, 0, 600, 20);
		ArticleDetailActivityTest.waitFor(() -> !rec.mListView.isRefreshing());
		assertEquals(shown, videos.getCount());
		assertFalse(rec.getView().findViewById(R.id.v_status).isShown());
		// a 加载更多 failing too keeps the paging point: the next one, answered, adds none of the rows shown again
		rec.onMore();
		settle();
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		rec.onMore();
		settle();
		assertEquals(shown, videos.getCount());
	}

	/** A second for the requests sent to come back */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 关注 shows the topics the viewer doesn't follow yet on a strip over the dimmed page, clear of its title bar; a tap
	 * closes it. A topic opened from the strip comes back with the key showing a change made further on */
	@Test
	public void followingATopicShowsOthersToFollowAndTheKeyFollowsAChangeMadeFromThem() throws Exception {
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		rankRows(activity);
		Tap.on(activity.mTitleBar.mTopicLike);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hsl_recom_topics)).getChildAt(0);
		assertTrue(strip.getChildCount() > 0 && strip.isShown());
		android.graphics.Rect bar = new android.graphics.Rect();
		android.graphics.Rect topics = new android.graphics.Rect();
		activity.mTitleBar.getGlobalVisibleRect(bar);
		strip.getGlobalVisibleRect(topics);
		assertTrue(topics.top >= bar.bottom);
		// another topic from the strip opens its page
		Tap.on(strip.getChildAt(0));
		org.robolectric.shadows.ShadowActivity.IntentForResult other = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(103, other.requestCode);
		Tap.on(activity.mTitleBar);
		assertFalse(strip.isShown());

		// further on, 音乐 is unfollowed (what a page's confirmed 取消关注 runs; aRowsTapPlaysItsVideoAndUnfollowingIsConfirmed taps it); back here, the key says so
		TopicVideosActivity otherPage = Robolectric.buildActivity(TopicVideosActivity.class, other.intent).setup().get();
		com.belvilor.android.general_video.components.TopicLike.doUnlike((Topic) music().getSerializableExtra("topic"), true, "pto");
		otherPage.finish();
		shadowOf(activity).receiveResult(other.intent, shadowOf(otherPage).getResultCode(), shadowOf(otherPage).getResultIntent());
		assertEquals(activity.getString(R.string.action_like_topic), activity.mTitleBar.mTopicLike.getText().toString());
	}

	/** A rank row's tap plays its video; 取消关注, once confirmed, unfollows the topic here and on the server */
	@Test
	public void aRowsTapPlaysItsVideoAndUnfollowingIsConfirmed() throws Exception {
		SignIn.as("u1003");
		TopicVideosActivity activity = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		ListView list = rankRows(activity);
		Video first = (Video) list.getItemAtPosition(list.getHeaderViewsCount());
		Tap.on(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.v_ctrl_attr));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(first.wid, ((Video) play.getSerializableExtra("video")).wid);
		// followed (its strip of other topics closed), then 取消关注, confirmed
		Tap.on(activity.mTitleBar.mTopicLike);
		Tap.on(activity.mTitleBar);
		ArticleDetailActivityTest.waitFor(() -> likedTopics().contains("\"likeTopicCnt\":1"));
		Tap.on(activity.mTitleBar.mTopicLike);
		Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		assertEquals(activity.getString(R.string.action_like_topic), activity.mTitleBar.mTopicLike.getText().toString());
		ArticleDetailActivityTest.waitFor(() -> likedTopics().contains("\"likeTopicCnt\":0"));
	}

	/** The server's service config for the signed-in user, with the count of the topics followed */
	private String likedTopics() {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + mServer.getPort()
				+ "/api/user/service_config.json?uid=u1003").openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The previews' mute key, turned on another topic's page, shows the new state on this one when it is back */
	@Test
	public void theMuteKeyShowsTheStateTurnedOnAnotherPage() {
		ActivityController<TopicVideosActivity> first = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup();
		first.pause().stop();
		TopicVideosActivity other = Robolectric.buildActivity(TopicVideosActivity.class, music()).setup().get();
		ReflectionHelpers.<FbFloatingWs>getField(other, "mFloatingWin").getMuteIv().performClick();
		first.restart().start().resume();
		ImageView key = ReflectionHelpers.<FbFloatingWs>getField(first.get(), "mFloatingWin").getMuteIv();
		assertEquals(R.drawable.ic_mute, shadowOf(key.getDrawable()).getCreatedFromResId());
	}
}
