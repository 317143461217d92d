package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.VideoFavor;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.player.PlayPreAd;
import com.belvilor.android.general_video.player.adapter.RecomLiveAdapter;
import com.belvilor.android.general_video.player.playview.PlayPauseAd;
import com.belvilor.android.general_video.ui.card.CardLBAdView;
import com.belvilor.android.general_video.ui.fragments.BaseAdFragment;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.general_video.dlna.cling.android.AndroidUpnpServiceImpl;
import com.belvilor.android.general_video.dlna.cling.registry.Registry;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;
import com.belvilor.android.general_video.dlna.ui.DevicesPopupWindow;
import com.belvilor.android.general_video.ui.card.CardBigPicVideoView;
import com.belvilor.android.general_video.player.view.PlayListHeaderView;
import com.belvilor.android.general_video.player.view.SearchVideoView;
import com.belvilor.android.general_video.ui.fragments.RelateVideosFragment;
import com.belvilor.android.stubs.ApiServer;
import com.belvilor.android.stubs.StandInRenderer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "phome";
		}
	}

	/** A feed with ad slots, as the home's and search's are. */
	public static class Feed extends BaseAdFragment {
	}

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		// its pictures too (the topics', from the static host)
		PrefsUtil.saveCommonStringPrefs("url_static_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		WaquAPI.getInstance().reset();
		ImageLoaderUtil.initLoader(0);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// the ad controller keeps an ad config that a test before loaded: no ads unless the test loads them
		AppAdUtil.getInstance().initLocalConfig();
	}

	@After
	public void tearDown() {
		mServer.stop();
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Lets the main looper and the workers (requests, the stand-in player) run until it holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static List<String> wids(List<? extends Video> videos) {
		List<String> wids = new ArrayList<String>();
		for (Video v : videos) {
			wids.add(v.wid);
		}
		return wids;
	}

	/** A video card of the home (the server's music recommendations) opens the player, as a tap on it does. */
	private PlayActivity openFromHomeCard() throws Exception {
		String url = WaquAPI.getInstance().HOME_RECOMM + "?refer=music";
		CardContent cards = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class);
		Host home = Robolectric.buildActivity(Host.class).setup().get();
		CardBigPicVideoView card = new CardBigPicVideoView(home, "phome");
		card.setCardContent(cards.cards.get(0), 0, null);
		card.performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PlayActivity.class, started).setup().get();
	}

	@Test
	public void homeCardPlaysShowsRelatedVideosAndGoesOnToTheNextAtTheEnd() throws Exception {
		final PlayActivity play = openFromHomeCard();
		assertEquals("w2002", play.getCurVideo().wid);
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		// the stand-in's length is the served file's: 182 KB
		assertEquals(182 * 1000, play.mWrapPlayer.getVideoView().getDuration());
		// the picture fits the screen's width (the video's size is 640*360)
		assertEquals(com.belvilor.android.framework.utils.ScreenUtil.getScreenWidth(play), play.findViewById(R.id.video_view).getLayoutParams().width);
		HisVideo his = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", "w2002");
		assertNotNull(his);

		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> relate.mAdapter.getCount() > 0);
		assertEquals("[w2001, w2003, w2004]", wids(relate.mAdapter.getList()).toString());
		// none of them is on the phone: no row is marked so
		ListView related = (ListView) relate.getView().findViewById(R.id.sov_list);
		assertNotEquals(View.VISIBLE, related.getAdapter().getView(related.getHeaderViewsCount(), null, related).findViewById(R.id.img_local).getVisibility());
		// the rooms on air are recommended beside it
		final android.support.v7.widget.RecyclerView lives = (android.support.v7.widget.RecyclerView) play.findViewById(R.id.hlv_live_cards);
		waitFor(() -> lives.getAdapter().getItemCount() == 2);
		assertEquals(View.VISIBLE, play.findViewById(R.id.llayout_recom_live).getVisibility());
		// a live's replay: its anchor beside it
		waitFor(() -> play.findViewById(R.id.rlayout_anchor_info).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, play.findViewById(R.id.rlayout_anchor_info).getVisibility());

		// the video ends: the first related one not played yet comes next, no replay, so no anchor
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(182 * 1000));
		assertEquals("w2001", play.getCurVideo().wid);
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(View.GONE, play.findViewById(R.id.rlayout_anchor_info).getVisibility());
		// the controls shown at the end hide again as the next plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, play.findViewById(R.id.rlayout_controler).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.rl_mediacontraner_conttainer).getVisibility());
		assertEquals(-1, HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", "w2002").msec);
	}

	/** A live card of the strip of rooms on air, tapped, enters that live's room */
	@Test
	public void aLiveCardOfTheRecommendedStripEntersItsRoom() throws Exception {
		final PlayActivity play = openFromHomeCard();
		final android.support.v7.widget.RecyclerView lives = (android.support.v7.widget.RecyclerView) play.findViewById(R.id.hlv_live_cards);
		waitFor(() -> lives.getAdapter().getItemCount() == 2);
		shadowOf(play).clearNextStartedActivities();
		Tap.on(lives.findViewHolderForAdapterPosition(1).itemView);
		Intent room = shadowOf(play).getNextStartedActivity();
		assertEquals(AvLiveActivity.class.getName(), room.getComponent().getClassName());
		CardContent.Card card = ((RecomLiveAdapter) lives.getAdapter()).getList().get(1);
		assertEquals("live", card.ct);
		assertEquals(card.live.lsid, ((Live) room.getSerializableExtra(AvLiveActivity.EXTRA_LIVE)).lsid);
	}

	/** A video offering 慢放 and 循环 (the dance lesson, a related one) shows their keys, and its topic (舞蹈, which no
	 *  page before stored); 慢放 taken, its key offers to undo it */
	@Test
	public void aVideoOfferingSlowPlayShowsItsKeys() throws Exception {
		final PlayActivity play = openFromHomeCard();
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> relate.mAdapter.getCount() > 0);
		play.playVideos(relate.mAdapter.getList().get(1), 0, "t");
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals("舞蹈", play.getCurVideo().getTopic().name);
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_media_info).findViewById(R.id.llv_topics).getVisibility());
		TextView slow = (TextView) play.findViewById(R.id.tv_play_action_slow);
		assertEquals(View.VISIBLE, play.findViewById(R.id.tv_play_action_loop).getVisibility());
		slow.performClick();
		waitFor(() -> "取消慢放".equals(slow.getText().toString()) && slow.isShown());
		assertEquals("取消慢放", slow.getText().toString());
		// 慢放 undone 20 s in and another video tapped before it restarts: that one starts at its beginning
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		slow.performClick();
		play.playVideos(relate.mAdapter.getList().get(0), 0, "t");
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertTrue(play.mWrapPlayer.getVideoView().getCurrentPosition() < 5000);
	}

	/** 循环 on: the video at its end plays again from its start, not the next one */
	@Test
	public void withLoopOnAVideoAtItsEndPlaysAgain() throws Exception {
		final PlayActivity play = openFromHomeCard();
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> relate.mAdapter.getCount() > 0);
		// the dance lesson (240 s) offers 循环
		play.playVideos(relate.mAdapter.getList().get(1), 0, "t");
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		TextView loop = (TextView) play.findViewById(R.id.tv_play_action_loop);
		loop.performClick();
		assertEquals("取消循环", loop.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240 * 1000));
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals("w2003", play.getCurVideo().wid);
		assertTrue(play.mWrapPlayer.getVideoView().getCurrentPosition() < 5000);
	}

	/** A finger's swipe on the view, from (x, y) by (dx, dy) in steps moves, 10 ms apart. */
	public static void swipe(View v, float x, float y, float dx, float dy, int steps) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Signed in, the video stopped goes to the account's history on the server, which 历史 reads */
	@Test
	public void aPlaySignedInGoesToTheAccountsHistory() throws Exception {
		SignIn.as("u1003");
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		play.findViewById(R.id.title_left_back).performClick();
		// 历史, signed in and online, shows the account's history in place of the phone's
		final String url = WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().PLAY_HISTORY);
		waitFor(() -> ServiceManager.getNetworkService().getSync(url).contains("\"w2002\""));
	}

	/** The play page of the home's first music card, as PlayActivity.invoke starts it, once its video plays. */
	private static ActivityController<PlayActivity> playHomeVideo() throws Exception {
		String url = WaquAPI.getInstance().HOME_RECOMM + "?refer=music";
		Video video = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class).cards.get(0).video;
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final PlayActivity play = controller.get();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		return controller;
	}

	/** The back arrow stops the video: its history keeps the position reached, also after the closed page is destroyed */
	@Test
	public void theBackArrowsStopKeepsThePositionInTheHistoryWhenThePageCloses() throws Exception {
		ActivityController<PlayActivity> controller = playHomeVideo();
		final PlayActivity play = controller.get();
		play.mPlayer.seekTo(60 * 1000);
		play.findViewById(R.id.title_left_back).performClick();
		assertTrue(play.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(60 * 1000, HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", "w2002").msec, 1000);
	}

	/** 下一个 on a paused video: its history keeps the position reached */
	@Test
	public void nextOnAPausedVideoKeepsItsPositionInTheHistory() throws Exception {
		final PlayActivity play = playHomeVideo().get();
		// the related videos to go on to, as the page shows them before the tap
		final RelateVideosFragment related = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> related.getPlayNexter() != null);
		play.mPlayer.seekTo(60 * 1000);
		play.mWrapPlayer.getVideoView().pause();
		play.playNext();
		assertEquals(60 * 1000, HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", "w2002").msec, 1000);
	}

	/** Full screen turns the page, which takes the turn itself (its player's fragment lays it out): the page and its video stay */
	@Test
	public void fullScreenKeepsThePageAndItsVideo() throws Exception {
		ActivityController<PlayActivity> controller = playHomeVideo();
		final PlayActivity play = controller.get();
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		android.content.res.Configuration landscape = new android.content.res.Configuration(play.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertTrue(play == controller.get());
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
	}

	/** A page the system rebuilds (the app was away, a setting changed) starts its video again */
	@Test
	public void aRebuiltPagePlaysItsVideoAgain() throws Exception {
		ActivityController<PlayActivity> controller = playHomeVideo();
		String wid = controller.get().getCurVideo().wid;
		final PlayActivity rebuilt = controller.recreate().get();
		waitFor(() -> rebuilt.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(wid, rebuilt.getCurVideo().wid);
	}

	/** 播放时自动旋转 off: the page asks for no turning, so it keeps the upright start that Android gives it */
	@Test
	public void withAutoRotateOffThePageStaysUpright() throws Exception {
		PrefsUtil.saveBooleanPrefs("flag_pre_auto_rotate", false);
		PlayActivity play = playHomeVideo().get();
		assertEquals(-1, play.getRequestedOrientation());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				play.getPackageManager().getActivityInfo(play.getComponentName(), 0).screenOrientation);
	}

	/** A video favored with the heart comes from the server saved: played again, its heart is filled */
	@Test
	public void aVideoTheViewerFavoredOpensAgainWithItsHeartFilled() throws Exception {
		SignIn.as("u1003");
		final PlayActivity first = openFromHomeCard();
		first.findViewById(R.id.mediacontroller_to_screen).performClick();
		first.findViewById(R.id.btn_favor).performClick();
		waitFor(() -> first.getCurVideo().saved);
		// the home's cards as the signed-in home asks for them
		ParamBuilder pb = new ParamBuilder();
		pb.append("refer", "music");
		String url = WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
		Video video = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class).cards.get(0).video;
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		PlayActivity again = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		again.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(R.drawable.ic_favorite_sel_big,
				shadowOf(((ImageButton) again.findViewById(R.id.btn_favor)).getDrawable()).getCreatedFromResId());
	}

	/** The heart of a video already favored on another device (the page does not know it): the tap fills it */
	@Test
	public void theHeartOfAVideoFavoredOnAnotherDeviceFills() throws Exception {
		SignIn.as("u1003");
		final PlayActivity play = openFromHomeCard();
		ServiceManager.getNetworkService().getSync(WaquAPI.getInstance().FAVOR_VIDEO + "?uid=u1003&wids=" + play.getCurVideo().wid);
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		play.findViewById(R.id.btn_favor).performClick();
		waitFor(() -> play.getCurVideo().saved);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	/** The video playing favored elsewhere (a list's menu, its own copy of the video): the play page's heart fills */
	@Test
	public void aVideoFavoredElsewhereFillsThePlayPagesHeart() throws Exception {
		SignIn.as("u1003");
		final PlayActivity play = openFromHomeCard();
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		Video copy = new Video();
		copy.wid = play.getCurVideo().wid;
		VideoFavor.favorVideo(play, copy, "test", false, null);
		waitFor(() -> play.getCurVideo().saved);
		assertEquals(R.drawable.ic_favorite_sel_big,
				shadowOf(((ImageButton) play.findViewById(R.id.btn_favor)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSwipeAcrossThePlayerSeeksByTheWholeSwipeOrToTheStartAndTheBarToItsEndPlaysAgain() throws Exception {
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		int width = play.getResources().getDisplayMetrics().widthPixels;
		long from = play.mWrapPlayer.getVideoView().getCurrentPosition();
		// a tenth of the width to the right, in ten moves: a tenth of the 182 s on
		swipe(play.findViewById(R.id.play_controller), width / 4f, 100, width / 10f, 0, 10);
		assertEquals(from + 18200, play.mWrapPlayer.getVideoView().getCurrentPosition(), 200);
		// half the width back (91 s), past the start: the video and the swipe's time go to the start
		swipe(play.findViewById(R.id.play_controller), width * 3 / 4f, 100, -width / 2f, 0, 10);
		assertEquals(0, play.mWrapPlayer.getVideoView().getCurrentPosition(), 200);
		assertEquals("00:00", ((android.widget.TextView) play.findViewById(R.id.tv_drag_time)).getText().toString());
		// paused, the bar dragged (its time follows the finger) to its end: ▶ plays
		View pause = play.findViewById(R.id.btn_play_pause);
		pause.performClick();
		android.widget.SeekBar bar = (android.widget.SeekBar) play.findViewById(R.id.controller_seekbar);
		com.belvilor.android.general_video.player.playview.WqPlayerView player = (com.belvilor.android.general_video.player.playview.WqPlayerView) play.findViewById(R.id.wq_player_view);
		player.onStartTrackingTouch(bar);
		player.onProgressChanged(bar, 500, true);
		assertEquals("01:31", ((android.widget.TextView) play.findViewById(R.id.tv_time_current)).getText().toString());
		bar.setProgress(1000);
		player.onStopTrackingTouch(bar);
		pause.performClick();
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
	}

	@Test
	public void aSlowSwipeUpOnTheRightTurnsTheVolumeUpAndOneDownOnTheLeftDimsFromThePhonesBrightness() throws Exception {
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		android.media.AudioManager am = (android.media.AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
		android.util.DisplayMetrics dm = play.getResources().getDisplayMetrics();
		// two fifths of the height up, a hundredth a move: two fifths of the 15 steps
		swipe(play.findViewById(R.id.play_controller), dm.widthPixels * 3 / 4f, dm.heightPixels * 0.8f, 0, -dm.heightPixels * 0.4f, 40);
		assertEquals(6, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		// in one drag, past the top (15) by three steps and a fifth of the height (three steps) back: 12
		View controller = play.findViewById(R.id.play_controller);
		long t = android.os.SystemClock.uptimeMillis();
		float x = dm.widthPixels * 3 / 4f, y = dm.heightPixels * 0.9f;
		controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 50; i++) {
			float moved = i <= 40 ? -0.8f * i / 40 : -0.8f + 0.2f * (i - 40) / 10;
			controller.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + moved * dm.heightPixels, 0));
		}
		controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, y - 0.6f * dm.heightPixels, 0));
		assertEquals(12, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		// the phone at 80%: two fifths of the height down on the left gives 40%
		android.provider.Settings.System.putInt(play.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 204);
		swipe(play.findViewById(R.id.play_controller), dm.widthPixels / 4f, dm.heightPixels * 0.2f, 0, dm.heightPixels * 0.4f, 40);
		assertEquals(0.4f, play.getWindow().getAttributes().screenBrightness, 0.02f);
	}

	/** The topic row over the related videos shows its topic's picture, the one the topic's other rows show */
	@Test
	public void theTopicRowShowsTheTopicsPicture() throws Exception {
		// the topics the start keeps (its category sync)
		Keeper.saveTopic(JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(WaquAPI.getInstance().HOME_RECOMM + "?refer=music"), CardContent.class).topics, true);
		final PlayActivity play = openFromHomeCard();
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> relate.mTopicHeader != null && org.robolectric.util.ReflectionHelpers.getField(relate.mTopicHeader.mTopicView, "mTopic") != null);
		final android.widget.ImageView picture = relate.mTopicHeader.mTopicView.mTopicImg;
		final String url = String.format(WaquAPI.getInstance().TOPIC_IMG_URL, org.robolectric.util.ReflectionHelpers.<com.belvilor.android.framework.store.model.Topic>getField(relate.mTopicHeader.mTopicView, "mTopic").cid);
		waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache()).contains(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap()));
	}

	/** One header serves each video: the topic row hidden for a video of no known topic shows again for one that has it */
	@Test
	public void theTopicRowComesBackForTheNextVideoWithATopic() throws Exception {
		final PlayActivity play = openFromHomeCard();
		Video shown = play.getCurVideo();
		com.belvilor.android.framework.store.model.Topic music = new com.belvilor.android.framework.store.model.Topic();
		music.cid = "music";
		music.name = "音乐";
		shown.topics = new java.util.ArrayList<>(java.util.Collections.singletonList(music));
		View topics = play.findViewById(R.id.play_media_info).findViewById(R.id.llv_topics);
		Video unknown = new Video();
		unknown.wid = "w2003";
		unknown.title = "广场舞教学";
		unknown.cid = "nope";
		play.playVideos(unknown, 0, "t");
		assertEquals(View.GONE, topics.getVisibility());
		play.playVideos(shown, 0, "t");
		assertEquals(View.VISIBLE, topics.getVisibility());
	}

	/** Full screen: the whole window, the title and 下一个; a player stopped there is back to the upright keys on return */
	@Test
	public void fullScreenHasItsTitleAndNextAndAStoppedPlayerReturnsToTheUprightKeys() throws Exception {
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(0, play.findViewById(android.R.id.content).getPaddingTop());
		assertEquals(View.VISIBLE, play.findViewById(R.id.mediacontroller_play_next).getVisibility());
		assertEquals(play.getCurVideo().title, ((TextView) play.findViewById(R.id.mediacontroller_file_name)).getText().toString());
		// the full-screen row stands clear of the bar over the video
		shadowOf(Looper.getMainLooper()).idle();
		android.graphics.Rect row = new android.graphics.Rect(), bar = new android.graphics.Rect();
		assertTrue(play.findViewById(R.id.llayout_play_pause).getGlobalVisibleRect(row));
		assertTrue(play.findViewById(R.id.rl_fragment_actionbar).getGlobalVisibleRect(bar));
		assertFalse(android.graphics.Rect.intersects(row, bar));
		// the title goes with the controls
		((com.belvilor.android.general_video.player.playview.WqPlayerView) play.findViewById(R.id.wq_player_view)).show();
		shadowOf(Looper.getMainLooper()).idle();
		// shown with room (no 选集 key for a video of no playlist), 标清 beside it and off the back key
		View title = play.findViewById(R.id.mediacontroller_file_name);
		int[] resolu = new int[2], back = new int[2];
		play.findViewById(R.id.tv_video_resolu).getLocationInWindow(resolu);
		play.findViewById(R.id.title_left_back).getLocationInWindow(back);
		assertTrue(title.isShown() && title.getWidth() > 0);
		assertTrue(play.findViewById(R.id.tv_video_resolu).isShown());
		assertTrue(resolu[0] >= back[0] + play.findViewById(R.id.title_left_back).getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, play.findViewById(R.id.mediacontroller_file_name).getVisibility());
		play.mWrapPlayer.stop(false);
		assertEquals(View.VISIBLE, play.findViewById(R.id.tv_video_resolu).getVisibility());
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.tv_video_resolu).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.mediacontroller_play_next).getVisibility());
	}

	/** Locked in full screen: only the lock shows and takes a tap, until the lock's own tap */
	@Test
	public void theLockHoldsFullScreenAndStaysToBeTappedUntilItsOwnTap() throws Exception {
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		((com.belvilor.android.general_video.player.playview.WqPlayerView) play.findViewById(R.id.wq_player_view)).show();
		View lock = play.findViewById(R.id.tv_video_lock);
		assertEquals(View.VISIBLE, lock.getVisibility());
		lock.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.title_left_back).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.mediacontroller_to_screen).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.llayout_play_pause).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.tv_video_resolu).getVisibility());
		play.onBackPressed();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.mWrapPlayer.getPlayMode());
		lock.performClick();
		assertFalse(play.mWrapPlayer.isLocked());
		assertEquals(View.VISIBLE, play.findViewById(R.id.title_left_back).getVisibility());
	}

	@Test
	public void noNetworkShowsTheErrorAndStoppingReturnsTheOfflineChoice() throws Exception {
		setNetwork(-1);
		Video video = new Video();
		video.wid = "w2001";
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "ptest");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(play.getString(R.string.net_error), shadowOf(dialog).getMessage().toString());
		// 重新播放 with the network back: this video has no play url, and the dialog now says that
		setNetwork(ConnectivityManager.TYPE_WIFI);
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog.isShowing() && play.getString(R.string.VideoView_error_text_unknown).equals(shadowOf(dialog).getMessage().toString()));
		dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isFinishing());
		assertTrue(shadowOf(play).getResultIntent().getBooleanExtra("extra_play_offline", false));
		assertFalse(play.mWrapPlayer.getVideoView().isPlaying());

		// a pushed wid alone has no play url: the parse finds none and says it can't play
		setNetwork(ConnectivityManager.TYPE_WIFI);
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), "w2001", "", "ppush", false);
		PlayActivity pushed = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
		assertEquals(pushed.getString(R.string.VideoView_error_text_unknown),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** The error dialog's 缓存 (the network back): the video goes to 离线 and is fetched at once, and the page closes with the offline choice */
	@Test
	public void theErrorDialogsCacheFetchesTheVideoAndClosesThePage() throws Exception {
		setNetwork(-1);
		String url = WaquAPI.getInstance().HOME_RECOMM + "?refer=music";
		Video video = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class).cards.get(0).video;
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(play.getString(R.string.net_error), shadowOf(dialog).getMessage().toString());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("稍后为您离线", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
		assertTrue(shadowOf(play).getResultIntent().getBooleanExtra("extra_play_offline", false));
		waitFor(() -> OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid).downloadStatus == OfflineVideo.STATUS_DOWNLOADED);
		assertTrue(FileHelper.downloadOfflineVideo(video.wid));
	}

	/** The phone leaving the wifi while a video streams: it pauses and asks; 继续播放 plays on from where it was */
	@Test
	public void leavingTheWifiPausesTheVideoAndContinuePlaysOn() throws Exception {
		final PlayActivity play = playHomeVideo().get();
		play.mPlayer.seekTo(60 * 1000);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(play.mWrapPlayer.getVideoView().isPlaying());
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(play.getString(R.string.mobile_net_tip), shadowOf(ask).getMessage().toString());
		ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(60 * 1000, play.mWrapPlayer.getVideoView().getCurrentPosition(), 1000);
	}

	/** 缓存 chosen on mobile data (稍后为您离线): the video waits, and the wifi's download queue fetches it */
	@Test
	public void aVideoCachedOnMobileDataIsFetchedOnWifi() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		String url = WaquAPI.getInstance().HOME_RECOMM + "?refer=music";
		final Video video = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class).cards.get(0).video;
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		Robolectric.buildActivity(PlayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("稍后为您离线", ShadowToast.getTextOfLatestToast());

		// the next start, on wifi: the home starts the download queue
		setNetwork(ConnectivityManager.TYPE_WIFI);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Intent queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!ZeromLoadQueueService.class.getName().equals(queue.getComponent().getClassName())) {
			queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// the waiting video's download held back until the automatic download (its playlists' videos) is done
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		org.robolectric.util.ReflectionHelpers.<java.util.concurrent.ExecutorService>getField(
				com.belvilor.android.framework.download.DownloadHelper.getInstance(), "mExecutor").submit(() -> { held.await(); return null; });
		try {
			ZeromLoadQueueService service = Robolectric.buildService(ZeromLoadQueueService.class, queue).create().startCommand(0, 1).get();
			org.robolectric.util.ReflectionHelpers.<Thread>getField(service, "mWorker").join(20000);
			// that download left it to its own queue: it is fetched once
			assertEquals(null, com.belvilor.android.framework.store.dao.ZeromVideoDao.getInstance().getForEq(
					com.belvilor.android.framework.store.model.ZeromVideo.class, "wid", video.wid));
		} finally {
			held.countDown();
		}
		waitFor(() -> OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid).downloadStatus == OfflineVideo.STATUS_DOWNLOADED);
		assertTrue(FileHelper.downloadVideo(video.wid));
	}

	/** 缓存 on mobile data, then the header's 缓存 (kept with its download): the kept copy stands for the waiting one, fetched once */
	@Test
	public void aWaitingOfflineVideoKeptWithItsDownloadIsNotFetchedAgain() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		String url = WaquAPI.getInstance().HOME_RECOMM + "?refer=music";
		final Video video = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), CardContent.class).cards.get(0).video;
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid));
		Tap.on(play.findViewById(R.id.play_media_info).findViewById(R.id.btn_keep));
		assertEquals(1, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid).keepDownload);
		assertEquals(null, OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid));
	}

	/** On wifi, which the phone leaves as soon as a download is done (the downloader's done message, sent on its thread). */
	private static void onWifiLeftAfterTheFirstDownload() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		VideoDownloader.getInstance().setHandler(new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
				if (msg.what == 2) {
					setNetwork(ConnectivityManager.TYPE_MOBILE);
				}
				return true;
			}
		});
	}

	/** The videos waiting for the wifi (稍后为您离线): the phone leaving the wifi after the first, the next is not fetched */
	@Test
	public void theVideosWaitingForTheWifiStopWhenThePhoneLeavesIt() throws Exception {
		String url = WaquAPI.getInstance().getHost() + "v2/m/and/" + PrefsUtil.getProfile() + "/vrv.json?wid=w2001";
		for (Video v : JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), VideosContent.class).datas) {
			OfflineVideoDao.getInstance().save(new OfflineVideo(v));
		}
		PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 0);
		onWifiLeftAfterTheFirstDownload();
		try {
			Robolectric.buildService(ZeromLoadQueueService.class).create().startCommand(0, 1);
			waitFor(() -> OfflineVideoDao.getInstance().getDownloadedList(false).size() > 0);
			// the queue's thread done with every one it was handed
			org.robolectric.util.ReflectionHelpers.<java.util.concurrent.ExecutorService>getField(
					com.belvilor.android.framework.download.DownloadHelper.getInstance(), "mExecutor").submit(() -> { }).get();
			assertEquals(1, OfflineVideoDao.getInstance().getDownloadedList(false).size());
		} finally {
			VideoDownloader.getInstance().setHandler(null);
		}
	}

	/** The wifi's queue of videos to watch without data: the phone leaving the wifi after the first, no more are fetched */
	@Test
	public void theWifiQueueStopsWhenThePhoneLeavesTheWifi() throws Exception {
		onWifiLeftAfterTheFirstDownload();
		try {
			ZeromLoadQueueService queue = Robolectric.buildService(ZeromLoadQueueService.class).create().startCommand(0, 1).get();
			org.robolectric.util.ReflectionHelpers.<Thread>getField(queue, "mWorker").join(20000);
			assertEquals(1, com.belvilor.android.framework.store.dao.ZeromVideoDao.getInstance().getDownloadedList(false).size());
		} finally {
			VideoDownloader.getInstance().setHandler(null);
		}
	}

	/** Keeps w2003, then w2004, each with its download (我的下载 lists w2004 first). */
	private static void keepW2003AndW2004() throws Exception {
		String url = WaquAPI.getInstance().getHost() + "v2/m/and/" + PrefsUtil.getProfile() + "/vrv.json?wid=w2001";
		for (Video v : JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), VideosContent.class).datas) {
			if ("w2003".equals(v.wid) || "w2004".equals(v.wid)) {
				Keeper.keep(RuntimeEnvironment.getApplication(), null, v, "t", true);
				Thread.sleep(5);
			}
		}
	}

	/** The play page of the kept w2004, as 我的下载 opens it, run to the end of its 95 s. */
	private static PlayActivity playW2004ToItsEnd() throws Exception {
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2004"), 0, "pdown");
		final PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95 * 1000));
		return play;
	}

	/** From 我的下载: at its end the next video of the page's 我的下载 strip plays, not a related one */
	@Test
	public void aDownloadedVideoIsFollowedByTheNextOfItsStrip() throws Exception {
		keepW2003AndW2004();
		// the newest download first
		PlayActivity play = playW2004ToItsEnd();
		assertEquals("w2003", play.getCurVideo().wid);
		assertEquals("我的下载", ((TextView) play.findViewById(R.id.frame_play_header).findViewById(R.id.tv_card_name)).getText().toString());
	}

	/** With no network the strip's next must be on the device: a download not yet done is not played */
	@Test
	public void offlineTheStripsNextThatIsNotDownloadedIsSkipped() throws Exception {
		keepW2003AndW2004();
		// w2004 is on the device (95 KB: 95 s), w2003 still waits for its download
		File dir = new File(FileHelper.getRealDownloadsDir(), "w2004");
		dir.mkdirs();
		FileUtils.writeByteArrayToFile(new File(dir, "0.mp4"), new byte[95 * 1024]);
		setNetwork(-1);
		PlayActivity play = playW2004ToItsEnd();
		assertEquals("w2004", play.getCurVideo().wid);
	}

	@Test
	public void castButtonSendsThePlayingVideoToTheChosenTv() throws Exception {
		// the run's network holds one TV, and Android hands out the UPnP service when it is bound
		StandInRenderer tv = new StandInRenderer("客厅电视");
		Registry.LAN.add(tv);
		try {
			bindUpnpService();
			ActivityController<PlayActivity> page = playHomeVideo();
			final PlayActivity play = page.get();

			Tap.on(play.findViewById(R.id.btn_tv));
			shadowOf(Looper.getMainLooper()).idle();
			DevicesPopupWindow devices = (DevicesPopupWindow) ShadowDialog.getLatestDialog();
			ListView list = (ListView) devices.findViewById(R.id.device_listview);
			assertEquals(1, DlnaHelper.getInstance().mDeviceItems.size());
			// the TVs' dark names on a light list, in the dark dialog
			assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) list.getBackground()).getColor());
			// the list's first row is its pull header
			Tap.on(list.getChildAt(1));
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals("http://127.0.0.1:" + mServer.getPort() + "/media/w2002.mp4", tv.getUri());
			assertEquals("PLAYING", tv.getState());
			assertFalse(play.mWrapPlayer.getVideoView().isPlaying());
			// away and back (the home key): the phone stays quiet
			page.pause().resume();
			assertFalse(play.mWrapPlayer.getVideoView().isPlaying());

			// another video ends the cast, and so does leaving the page
			final RelateVideosFragment related = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
			waitFor(() -> related.getPlayNexter() != null);
			play.playNext();
			waitFor(() -> "STOPPED".equals(tv.getState()));
			assertEquals("STOPPED", tv.getState());
			castTo(play, 1);
			assertEquals("PLAYING", tv.getState());
			page.pause().stop().destroy();
			waitFor(() -> "STOPPED".equals(tv.getState()));
			assertEquals("STOPPED", tv.getState());

			// the next play page lists the TV again (its unbound service made anew, as Android does) and casts its own video
			bindUpnpService();
			PlayActivity next = playHomeVideo().get();
			Tap.on(next.findViewById(R.id.btn_tv));
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog nextList = ShadowDialog.getLatestDialog();
			assertNotSame(devices, nextList);
			assertTrue(nextList.isShowing());
			Tap.on(((ListView) nextList.findViewById(R.id.device_listview)).getChildAt(1));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("PLAYING", tv.getState());
		} finally {
			releaseCast(tv);
		}
	}

	/** The cast moved to a second TV stops the first, and leaving the page stops the second */
	@Test
	public void castMovedToAnotherTvStopsTheFirst() throws Exception {
		StandInRenderer first = new StandInRenderer("客厅电视");
		StandInRenderer second = new StandInRenderer("卧室电视");
		Registry.LAN.add(first);
		Registry.LAN.add(second);
		try {
			bindUpnpService();
			ActivityController<PlayActivity> page = playHomeVideo();
			PlayActivity play = page.get();
			castTo(play, 1);
			assertEquals("PLAYING", first.getState());

			castTo(play, 2);
			assertEquals("PLAYING", second.getState());
			assertEquals("STOPPED", first.getState());
			page.pause().stop().destroy();
			waitFor(() -> "STOPPED".equals(second.getState()));
			assertEquals("STOPPED", first.getState());
		} finally {
			Registry.LAN.remove(second);
			releaseCast(first);
		}
	}

	/** 投屏 and the list's row (its first row is the pull header), wherever the list, kept open, has scrolled */
	private static void castTo(PlayActivity play, int row) {
		Tap.on(play.findViewById(R.id.btn_tv));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_listview);
		Tap.on(list.getChildAt(row - list.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android hands out the UPnP service when the cast list binds it */
	private static void bindUpnpService() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AndroidUpnpServiceImpl.class),
				Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
	}

	/** The TV leaves the run's network and the cast search stops, for the next test */
	private static void releaseCast(StandInRenderer tv) {
		Registry.LAN.remove(tv);
		DlnaHelper.isExit = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DlnaHelper.getInstance().releaseUpnpServer();
		DlnaHelper.isExit = false;
	}

	/** No TV on the network: after 10 s the list says so */
	@Test
	public void withNoTvTheCastListSaysNoneWasFound() throws Exception {
		StandInRenderer tv = new StandInRenderer("客厅电视");
		bindUpnpService();
		try {
			final PlayActivity play = playHomeVideo().get();
			Tap.on(play.findViewById(R.id.btn_tv));
			shadowOf(Looper.getMainLooper()).idle();
			View error = ShadowDialog.getLatestDialog().findViewById(R.id.error);
			assertEquals(View.GONE, error.getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertTrue(error.isShown());
			assertEquals(play.getString(R.string.dlna_no_device), ((TextView) ((android.view.ViewGroup) error).getChildAt(0)).getText().toString());
			// a TV turned on and found by the list's search again: the words go
			Registry.LAN.add(tv);
			((DevicesPopupWindow) ShadowDialog.getLatestDialog()).onRefresh();
			waitFor(() -> DlnaHelper.getInstance().mDeviceItems.size() == 1);
			assertEquals(View.GONE, error.getVisibility());
		} finally {
			releaseCast(tv);
		}
	}

	/** Waits for the server's ad config, as the app's start loads it. */
	public static void loadAdConfig() throws Exception {
		AppAdUtil.getInstance().initConfig(true);
		waitFor(() -> !AppAdUtil.getInstance().getPauseAdList().isEmpty());
	}

	@Test
	public void pausingShowsTheServersPauseAdsInTurnAndATapOpensTheAd() throws Exception {
		loadAdConfig();
		final PlayActivity play = openFromHomeCard();
		// the pre-roll first: skipped
		play.findViewById(R.id.tv_jump_ad).performClick();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		View pause = play.findViewById(R.id.btn_play_pause);
		PlayPauseAd ad = (PlayPauseAd) play.findViewById(R.id.play_pause_ad);
		pause.performClick();
		assertFalse(play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("ad1", AppAdUtil.getInstance().getPauseAdId());
		// the bar's button and the centre one now show 播放 (level 1)
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ImageButton) pause).getDrawable().getLevel());
		assertEquals(1, ((ImageButton) play.findViewById(R.id.mediacontroller_play_pause)).getDrawable().getLevel());
		// a tap on the ad's picture opens its page (its close key, at the picture's corner, lies over none of its centre)
		Tap.on(ad.findViewById(R.id.iv_ad_pic));
		Intent page = shadowOf(play).getNextStartedActivity();
		assertEquals("http://127.0.0.1:" + mServer.getPort() + "/m/ad1.html", ((com.belvilor.android.framework.store.model.Message) page.getSerializableExtra("extra_message")).url);
		// back from the ad's page the video plays on, the ad put away
		play.onPause();
		play.onResume();
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(View.GONE, ad.getVisibility());
		// pausing shows the next ad; playing again puts it away and shows 暂停
		pause.performClick();
		assertEquals("ad2", AppAdUtil.getInstance().getPauseAdId());
		assertEquals(View.VISIBLE, ad.getVisibility());
		pause.performClick();
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ImageButton) pause).getDrawable().getLevel());
		pause.performClick();
		assertEquals(View.VISIBLE, ad.getVisibility());
		// its close hides it, and the button at the picture's centre plays on
		Tap.on(ad.findViewById(R.id.ic_pause_ad_close));
		assertEquals(View.GONE, ad.getVisibility());
		Tap.on(play.findViewById(R.id.mediacontroller_play_pause));
		assertTrue(play.mWrapPlayer.getVideoView().isPlaying());
		// paused again, the next video puts the ad away
		final RelateVideosFragment related = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> related.getPlayNexter() != null);
		pause.performClick();
		assertEquals(View.VISIBLE, ad.getVisibility());
		play.playNext();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void thePrerollOfTheAdConfigShowsBeforeTheVideoAndNotBeforeTheNextThatGoesOn() throws Exception {
		loadAdConfig();
		AppAdUtil.getInstance().setPreAdIndex(0);
		final PlayActivity play = openFromHomeCard();
		PlayPreAd pre = (PlayPreAd) play.findViewById(R.id.play_pre_ad);
		assertTrue(pre.isShowing());
		assertEquals("秋季新款运动鞋", ((TextView) pre.findViewById(R.id.tv_ad_title)).getText().toString());
		assertEquals("5 跳过", ((TextView) pre.findViewById(R.id.tv_jump_ad)).getText().toString());
		assertFalse(play.mWrapPlayer.getVideoView().isPlaying());
		// the bar over it is already the video's: upright, no 分享 (which needs the video)
		assertEquals(View.GONE, play.findViewById(R.id.btn_share).getVisibility());
		// a tap on it opens the ad's page
		pre.findViewById(R.id.ad_rlayout).performClick();
		Intent page = shadowOf(play).getNextStartedActivity();
		assertEquals("http://127.0.0.1:" + mServer.getPort() + "/m/ad1.html", ((com.belvilor.android.framework.store.model.Message) page.getSerializableExtra("extra_message")).url);
		// the config's one pre entry lasts 5 s (the looper's frames run each tick a little late); then the video plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(pre.isShowing());
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		// the entry may be skipped when playing goes on: the next at the end (the first related one) plays at once
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> relate.mAdapter.getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(182 * 1000));
		assertEquals("w2001", play.getCurVideo().wid);
		assertFalse(pre.isShowing());
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
	}

	@Test
	public void aFeedAdCardShowsTheConfigsAdForItsSlot() throws Exception {
		loadAdConfig();
		Host home = Robolectric.buildActivity(Host.class).setup().get();
		BaseAdFragment feed = new Feed();
		home.getSupportFragmentManager().beginTransaction().add(feed, "feed").commitNow();
		CardLBAdView card = new CardLBAdView(home, "phome", feed);
		CardContent.Card adCard = new CardContent.Card();
		adCard.ct = "bdad";
		card.setCardContent(adCard, 3, null);
		assertEquals("秋季新款运动鞋", ((TextView) card.findViewById(R.id.ad_title_tv)).getText().toString());
		assertEquals(View.GONE, card.findViewById(R.id.ad_empty_layout).getVisibility());
		// the slot keeps its ad; the next slot gets the next one
		assertEquals("ad1", ((WaquAdvertisement) feed.getNativeResponseByPosition(3)).adid);
		assertEquals("ad2", ((WaquAdvertisement) feed.getNativeResponseByPosition(9)).adid);
	}

	@Test
	public void anOfflineFilePlaysWithNoNetworkAndTheNextComesFromTheLocalVideos() throws Exception {
		// two related videos taken offline, as the play page's 离线 choice does
		String url = WaquAPI.getInstance().getHost() + "v2/m/and/" + PrefsUtil.getProfile() + "/vrv.json?wid=w2002";
		VideosContent related = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), VideosContent.class);
		for (Video v : related.datas.subList(1, 3)) {
			OfflineVideo ov = new OfflineVideo(v);
			OfflineVideoDao.getInstance().save(ov);
			assertTrue(VideoDownloader.getInstance().download(ov, FileHelper.getOfflineDir(), OfflineVideoDao.getInstance()));
		}
		setNetwork(-1);
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), related.datas.get(1), 0, "poffline");
		final PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals("w2003", play.getCurVideo().wid);
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(240 * 1000, play.mWrapPlayer.getVideoView().getDuration());
		assertEquals(View.VISIBLE, play.findViewById(R.id.frame_local_video).getVisibility());
		// each local row is marked as on the phone
		android.widget.ListView local = (android.widget.ListView) play.findViewById(R.id.video_play_local_list);
		View mark = local.getAdapter().getView(local.getHeaderViewsCount(), null, local).findViewById(R.id.img_local);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(((android.widget.ImageView) mark).getDrawable() != null);
		// full screen and back: the local videos stay the list below, not the related ones
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.frame_relate_video).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240 * 1000));
		assertEquals("w2004", play.getCurVideo().wid);
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());

		// the last local one ends with nothing after it: the play button plays it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95 * 1000));
		assertEquals("w2004", play.getCurVideo().wid);
		assertTrue(play.mWrapPlayer.isComplition());
		// finished, in full screen it offers no lock, nor after a drag of the bar
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.tv_video_lock).getVisibility());
		android.widget.SeekBar bar = (android.widget.SeekBar) play.findViewById(R.id.controller_seekbar);
		((com.belvilor.android.general_video.player.playview.WqPlayerView) play.findViewById(R.id.wq_player_view)).onStopTrackingTouch(bar);
		assertEquals(View.GONE, play.findViewById(R.id.tv_video_lock).getVisibility());
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		play.findViewById(R.id.btn_play_pause).performClick();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertFalse(play.mWrapPlayer.isComplition());
	}

	@Test
	public void fullScreenShowsKeepAndShareAndTheyKeepAndShareThePlayingVideo() throws Exception {
		final PlayActivity play = openFromHomeCard();
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		assertEquals(View.GONE, play.findViewById(R.id.btn_keep).getVisibility());
		// upright, the video's header under the player names it and shares it, on a panel laid over the page
		View info = play.findViewById(R.id.play_media_info);
		assertEquals(play.getCurVideo().title, ((TextView) info.findViewById(R.id.tv_video_title)).getText().toString().trim().replaceFirst("^.*   ", ""));
		Tap.on(info.findViewById(R.id.btn_share));
		Intent upright = shadowOf(play).getNextStartedActivity();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, upright.getIntExtra("screen_mode", -1));
		assertTrue(((android.widget.ImageButton) info.findViewById(R.id.btn_keep)).getDrawable() != null);
		BlutoothShareActivity over = Robolectric.buildActivity(BlutoothShareActivity.class, upright).setup().get();
		assertTrue(over.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		// its targets' words dark on the grid's light ground
		GridView targets = (GridView) over.findViewById(R.id.gv_share_view);
		assertTrue(android.graphics.Color.red(((TextView) targets.getAdapter().getView(0, null, targets)).getCurrentTextColor()) < 0x80);
		// the list pushed up put the bar over the video away; full screen shows it again
		play.animaBottomBar(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// a tap's drift does not
		play.animaBottomBar(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 100, 299, 0));
		assertEquals(View.VISIBLE, play.findViewById(R.id.rl_fragment_actionbar).getVisibility());
		play.animaBottomBar(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertEquals(View.GONE, play.findViewById(R.id.rl_fragment_actionbar).getVisibility());
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.mWrapPlayer.getPlayMode());
		assertEquals(View.VISIBLE, play.findViewById(R.id.rl_fragment_actionbar).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.btn_keep).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.frame_relate_video).getVisibility());

		Tap.on(play.findViewById(R.id.btn_keep));
		KeepVideo kept = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2002");
		assertEquals(1, kept.keepDownload);
		assertEquals(KeepDownloadService.class.getName(), shadowOf(play).getNextStartedService().getComponent().getClassName());

		Tap.on(play.findViewById(R.id.btn_share));
		Intent share = shadowOf(play).getNextStartedActivity();
		assertEquals(BlutoothShareActivity.class.getName(), share.getComponent().getClassName());
		// to WeChat (the panel's first entry), whose stand-in answers it done
		final boolean[] done = new boolean[1];
		LocalBroadcastManager.getInstance(play).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, new IntentFilter("action_share_success"));
		BlutoothShareActivity panel = Robolectric.buildActivity(BlutoothShareActivity.class, share).setup().get();
		((GridView) panel.findViewById(R.id.gv_share_view)).performItemClick(null, 0, 0);
		waitFor(() -> done[0]);

		// the phone's back leaves full screen, as the player's own back does, and then the page
		play.onBackPressed();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.mWrapPlayer.getPlayMode());
		assertFalse(play.isFinishing());
		play.onBackPressed();
		assertTrue(play.isFinishing());
	}

	/** wid of 周末轻松看 played from the playlist's page */
	private static PlayActivity playFromPlaylist(String wid) {
		Video video = new Video();
		video.wid = wid;
		video.playlist = "p3001";
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "pqd");
		return Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theHeaderCardShowsThePlaylistOrTheSearchThatTheVideoIsPlayedFrom() throws Exception {
		// a phone's screen: Robolectric's own is too short for the page's rows
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		final PlayActivity play = playFromPlaylist("w2004");
		final PlayListHeaderView header = (PlayListHeaderView) ((android.view.ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0);
		waitFor(() -> header.hasHeaderData());
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("周末轻松看", ((TextView) header.findViewById(R.id.tv_card_name)).getText().toString());
		// on a phone's screen the card is its own height, and the related list keeps the room below it
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.findViewById(R.id.frame_relate_video).getHeight() > 0);
		// a tap on the playlist's first video plays it under the same card
		header.onItemClick(null, 0);
		assertEquals("w2001", play.getCurVideo().wid);
		assertEquals(header, ((android.view.ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0));

		// from a search result: the search's videos, and the like button follows the word on the server
		CardContent.Card card = new CardContent.Card();
		card.video = new Video();
		card.video.wid = "w2004";
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), card, 0, "psearch", "", "吉他", "0", false);
		PlayActivity searched = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final SearchVideoView search = (SearchVideoView) ((android.view.ViewGroup) searched.findViewById(R.id.frame_play_header)).getChildAt(0);
		waitFor(() -> search.hasHeaderData());
		assertEquals("吉他搜索的结果", ((TextView) search.findViewById(R.id.tv_card_name)).getText().toString());
		final TextView like = (TextView) search.findViewById(R.id.tv_like_btn);
		like.performClick();
		waitFor(() -> searched.getString(R.string.app_btn_attended).equals(like.getText().toString()));
		com.belvilor.android.general_video.config.ParamBuilder pb = new com.belvilor.android.general_video.config.ParamBuilder();
		pb.append("q", "吉他");
		String url = WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SEARCH_VIDEO_FOR_PLAY);
		assertTrue(JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), PlaylistVideosContent.class).isLike);
	}

	/** On a home card's page: its first related video tapped, then that video's related playlist 周末轻松看; the playlist's card once filled */
	private static PlayListHeaderView playTheRelatedPlaylist(final PlayActivity play) throws Exception {
		RelateVideosFragment first = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		waitFor(() -> first.mAdapter.getCount() > 0);
		// the list's first rows are its headers (topic, related playlists)
		ListView list = (ListView) first.getView().findViewById(R.id.sov_list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("w2001", play.getCurVideo().wid);

		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		final ArrayList<View> rows = new ArrayList<View>();
		waitFor(() -> {
			relate.mPlaylistHeader.findViewsWithText(rows, "周末轻松看", View.FIND_VIEWS_WITH_TEXT);
			return !rows.isEmpty();
		});
		rows.get(0).performClick();
		waitFor(() -> "p3001".equals(play.getCurVideo().playlist));
		assertEquals("w2001", play.getCurVideo().wid);
		final PlayListHeaderView header = (PlayListHeaderView) ((android.view.ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0);
		waitFor(() -> header.hasHeaderData());
		return header;
	}

	@Test
	public void aRelatedVideoOrPlaylistTappedPlaysAndThePlaylistGoesOnInTurnUnderItsCard() throws Exception {
		final PlayActivity play = openFromHomeCard();
		PlayListHeaderView header = playTheRelatedPlaylist(play);
		assertEquals("周末轻松看", ((TextView) header.findViewById(R.id.tv_card_name)).getText().toString());
		waitFor(() -> play.mWrapPlayer.getVideoView().isPlaying());
		// at its end the playlist's next one plays, not a related video
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertEquals("w2004", play.getCurVideo().wid);
	}

	/** 收藏 on a playlist's video, another of its strip played and then this one again: its heart stays filled */
	@Test
	public void aVideoFavoredAndPlayedAgainFromItsStripKeepsItsHeart() throws Exception {
		SignIn.as("u1003");
		final PlayActivity play = openFromHomeCard();
		PlayListHeaderView header = playTheRelatedPlaylist(play);
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		play.findViewById(R.id.btn_favor).performClick();
		waitFor(() -> play.getCurVideo().saved);
		List<CardContent.Card> strip = org.robolectric.util.ReflectionHelpers.<com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter>getField(header, "mAdapter").getList();
		for (String wid : new String[]{"w2004", "w2001"}) {
			for (int i = 0; i < strip.size(); i++) {
				if (wid.equals(strip.get(i).video.wid)) {
					header.onItemClick(null, i);
				}
			}
		}
		assertEquals("w2001", play.getCurVideo().wid);
		assertTrue(play.getCurVideo().saved);
	}

	/** Two related playlists tapped in turn, the first one's videos answering last (a slow network): the last one chosen plays on */
	@Test
	public void aPlaylistAnsweringAfterAnotherWasChosenIsNotTaken() throws Exception {
		Video video = new Video();
		video.wid = "w2003";
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "phome");
		final PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		final ArrayList<View> first = new ArrayList<View>();
		final ArrayList<View> second = new ArrayList<View>();
		waitFor(() -> {
			relate.mPlaylistHeader.findViewsWithText(first, "周末轻松看", View.FIND_VIEWS_WITH_TEXT);
			relate.mPlaylistHeader.findViewsWithText(second, "音乐现场", View.FIND_VIEWS_WITH_TEXT);
			return !first.isEmpty() && !second.isEmpty();
		});
		answerLate(mServer, "qdid=p3001");
		first.get(0).performClick();
		second.get(0).performClick();
		waitFor(() -> "p3002".equals(play.getCurVideo().playlist));
		assertPlaysOn(play, "w2002", "p3002");
	}

	/** In 周末轻松看 (w2001): 音乐现场 tapped, then, before its videos answer, the playing playlist's w2004 from its card: w2004 plays on */
	@Test
	public void aPlaylistAnsweringAfterAVideoOfThePlayingOneWasChosenIsNotTaken() throws Exception {
		final PlayActivity play = playFromPlaylist("w2001");
		final PlayListHeaderView header = (PlayListHeaderView) ((android.view.ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0);
		waitFor(() -> header.hasHeaderData());
		final RelateVideosFragment relate = (RelateVideosFragment) play.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		final ArrayList<View> other = new ArrayList<View>();
		waitFor(() -> {
			relate.mPlaylistHeader.findViewsWithText(other, "音乐现场", View.FIND_VIEWS_WITH_TEXT);
			return !other.isEmpty();
		});
		answerLate(mServer, "qdid=p3002");
		other.get(0).performClick();
		List<CardContent.Card> strip = org.robolectric.util.ReflectionHelpers.<com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter>getField(header, "mAdapter").getList();
		for (int i = 0; i < strip.size(); i++) {
			if ("w2004".equals(strip.get(i).video.wid)) {
				header.onItemClick(null, i);
			}
		}
		assertPlaysOn(play, "w2004", "p3001");
	}

	/** The stand-in answers the requests whose address holds part 2 s late (a slow network) */
	public static void answerLate(final ApiServer server, final String part) throws Exception {
		com.sun.net.httpserver.HttpServer http = org.robolectric.util.ReflectionHelpers.getField(server, "mServer");
		final java.lang.reflect.Method handle = ApiServer.class.getDeclaredMethod("handle", com.sun.net.httpserver.HttpExchange.class);
		handle.setAccessible(true);
		http.removeContext("/");
		http.createContext("/", ex -> {
			try {
				Thread.sleep(ex.getRequestURI().toString().contains(part) ? 2000 : 0);
				handle.invoke(server, ex);
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
		});
	}

	/** 3 s later, past the late answer: still the video of the playlist chosen last */
	private static void assertPlaysOn(PlayActivity play, String wid, String playlist) throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(wid, play.getCurVideo().wid);
		assertEquals(playlist, play.getCurVideo().playlist);
	}

	@Test
	public void airPlayAskingForTvCastingLeavesAFeedback() {
		Host home = Robolectric.buildActivity(Host.class).setup().get();
		AirPlayActivity.invoke(home);
		AirPlayActivity airPlay = Robolectric.buildActivity(AirPlayActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		airPlay.findViewById(R.id.btn_like).performClick();
		assertTrue(airPlay.isFinishing());
		List<Feedback> feedbacks = FeedbackDao.getInstance().getAll();
		assertEquals("期待投射到TV的功能", feedbacks.get(feedbacks.size() - 1).info);
	}
}
