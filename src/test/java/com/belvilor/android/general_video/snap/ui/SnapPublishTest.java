/*
 * Exercises snap creation and sharing against a per-test ApiServer, with u1001 signed in before
 * each test. The main test goes from the snaps tab through the device's video list, the crop page
 * and the upload. It then checks the draft store, the server's object storage, playback and the
 * snap home's share panel. Other tests drive MainSnapActivity's share panel directly with a Snap,
 * the material-choice page and its tag page, and the create button when signed out or offline.
 * Robolectric only records started activities, so each next page is built from the intent the
 * previous one recorded, and shares are observed through LocalBroadcastManager receivers for
 * action_share_success.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import android.support.v7.widget.RecyclerView;
import com.belvilor.android.general_video.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.general_video.pgc.upload.choosevideo.LocalVideoProviderTest;
import com.belvilor.android.general_video.ui.TagDetailActivity;
import com.belvilor.android.general_video.ui.UserSnapActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.MyWorkRoomActivity;
import com.belvilor.android.general_video.ui.extendviews.HorizontalVideosView;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.activitys.MainSnapActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.ExtendVideoView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapPublishTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Signed in before each test; tests that need another user or none change it themselves.
		SignIn.as("u1001");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aCutSnapIsPublishedListedAndOfferedForSharing() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// 拍点's create button (拍客 not yet opened) opens the device's videos for a snap, whose pick goes to the crop page
		tabs.setCurrentTab(2);
		UserSnapActivity snaps = (UserSnapActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// mTitleBar is private, so it is read by reflection to reach its action button.
		ReflectionHelpers.<BaseTitleBar>getField(snaps, "mTitleBar").mImageAction.performClick();
		Intent local = shadowOf(snaps).getNextStartedActivity();
		// The intent must ask the video chooser for snap creation; -1 only comes back when the
		// extra is missing.
		assertEquals(ChooseVideoActivity.CREATE_SNAP, local.getIntExtra(ChooseVideoActivity.TYPE, -1));
		// Registers LocalVideoProviderTest.Media under the media authority, so the chooser's query
		// is answered by it.
		Robolectric.setupContentProvider(LocalVideoProviderTest.Media.class, "media");
		ChooseVideoActivity videos = Robolectric.buildActivity(ChooseVideoActivity.class, local).setup().get();
		ListView days = (ListView) videos.findViewById(R.id.local_video_views);
		// The list must reach two rows, each holding a grid; the first grid's first video is the
		// one picked.
		waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
		((GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.gv_local_video_view)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(videos).getNextStartedActivity();
		String path = pick.getStringExtra("video_path");
		// The path holds a space and an ampersand; they must survive the intent and, later, the
		// storage key.
		assertEquals("/sdcard/DCIM/我的 & c.mp4", path);
		// The shadows know nothing of the file, so a 20000 ms duration and one video track with
		// these five samples are registered under the same path for the crop page to read.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
		byte[] samples = {5, 6, 7, 8, 9};
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 4, 4), samples);
		SnapVideoCropActivity crop = Robolectric.buildActivity(SnapVideoCropActivity.class, pick).setup().get();
		// Done starts the cut and the upload; a draft row in SnapDao marks an upload still
		// pending.
		crop.mDoneView.performClick();

		// published: the draft is gone, the server lists the snap as the user's
		for (int i = 0; i < 500 && !DaoManager.getDao(SnapDao.class).getAll().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(DaoManager.getDao(SnapDao.class).getAll().isEmpty());
		// The stored object's bytes must equal the five samples, under a key that holds the user
		// id and the file's name without .mp4.
		assertArrayEquals(samples, mServer.getOss().get("qudian/u1001/1_我的 & c"));
		// it plays from the storage
		Snap published = new Snap();
		// Opened by id alone; the page fetches the rest from the server.
		published.qudianId = "sup1";
		SnapPlayActivity play = Robolectric.buildActivity(SnapPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), SnapPlayActivity.class).putExtra("snap", published)).setup().get();
		ExtendVideoView video = (ExtendVideoView) play.findViewById(R.id.snap_video_view);
		waitFor(video::isPlaying);
		assertTrue(video.isPlaying());
		// the home turns to 拍客, which offers to share it
		MainSnapActivity home = (MainSnapActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_main_share_view).getVisibility());
		// its targets stand apart, one cell each across the page
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup targets = (android.view.ViewGroup) home.findViewById(R.id.v_main_share_view);
		for (int i = 0; i < targets.getChildCount(); i++) {
			// Each target's width must equal the content width divided by the count, within 1 px
			// for integer rounding; e.g. 4 targets across 1000 px must each be 249 to 251 px wide.
			assertEquals(home.findViewById(android.R.id.content).getWidth() / targets.getChildCount(), targets.getChildAt(i).getWidth(), 1);
		}
		// the snap home pages its topics' snaps, without the other home's tab bar
		assertTrue(home.findViewById(R.id.v_view_pager).isShown());
		assertEquals(View.GONE, home.findViewById(R.id.v_navi_tab).getVisibility());
	}

	/** The snap home's panel for a published snap: 微信好友 sends the snap to WeChat and hides the panel; 关闭 hides it, sending nothing */
	@Test
	public void thePublishedSnapsPanelSendsItToWeChatOrCloses() throws Exception {
		MainSnapActivity home = Robolectric.buildActivity(MainSnapActivity.class).setup().get();
		// Receives success actions only, so a close adds nothing and a WeChat send adds one.
		java.util.List<String> answers = new java.util.ArrayList<String>();
		android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		broadcasts.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		}, new android.content.IntentFilter("action_share_success"));
		Snap published = new Snap();
		published.qudianId = "sup1";
		published.uid = "u1001";
		published.title = "我的快拍";
		android.view.ViewGroup panel = (android.view.ViewGroup) home.findViewById(R.id.v_main_share_view);
		// 关闭 must come first: answers stays empty after it and holds one success after 微信好友; in
		// the other order the 关闭 round would already see one entry.
		for (String target : new String[]{"关闭", "微信好友"}) {
			// Reopened each round, since each tap hides the panel.
			home.showShareSnapView(published);
			assertEquals(View.VISIBLE, panel.getVisibility());
			for (int i = 0; i < panel.getChildCount(); i++) {
				// Children are matched by their text; contentEquals compares the String with the
				// CharSequence that getText returns.
				if (target.contentEquals(((TextView) panel.getChildAt(i)).getText())) {
					com.belvilor.android.general_video.Tap.on(panel.getChildAt(i));
				}
			}
			// Drained so any work posted by the tap has run before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, panel.getVisibility());
			assertEquals("关闭".equals(target) ? "[]" : "[action_share_success]", answers.toString());
		}
	}

	/** The snap home's panel for a published snap: QQ, QQ空间 and 新浪微博 (posted on the Weibo stand-in) each send the snap and hide the panel */
	@Test
	public void thePublishedSnapsPanelSendsItToQQQZoneAndWeibo() throws Exception {
		MainSnapActivity home = Robolectric.buildActivity(MainSnapActivity.class).setup().get();
		java.util.List<String> answers = new java.util.ArrayList<String>();
		android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		};
		broadcasts.registerReceiver(receiver, new android.content.IntentFilter("action_share_success"));
		Snap published = new Snap();
		published.qudianId = "sup1";
		published.uid = "u1001";
		published.title = "我的快拍";
		android.view.ViewGroup panel = (android.view.ViewGroup) home.findViewById(R.id.v_main_share_view);
		String[] targets = {"QQ", "QQ空间", "新浪微博"};
		// Each target adds one success, so after target t the list must hold t + 1 entries; e.g.
		// after QQ空间 (t = 1) the wait ends at size 2.
		for (int t = 0; t < targets.length; t++) {
			home.showShareSnapView(published);
			for (int i = 0; i < panel.getChildCount(); i++) {
				if (targets[t].contentEquals(((TextView) panel.getChildAt(i)).getText())) {
					panel.getChildAt(i).performClick();
				}
			}
			// A final copy for the lambda, which cannot capture the changing loop variable.
			final int done = t + 1;
			waitFor(() -> answers.size() == done);
			assertEquals(View.GONE, panel.getVisibility());
		}
		broadcasts.unregisterReceiver(receiver);
		assertEquals("[action_share_success, action_share_success, action_share_success]", answers.toString());
	}

	/** The material choice: the user's works, the server's guess-you-like row, then a row per tag with its videos, then the downloads and the history; a tag opens its videos, 作品 the work room (with its drafts). */
	@Test
	public void theMaterialChoiceShowsTheServersMaterialRows() throws Exception {
		// Replaces the u1001 sign-in from setUp for this test.
		SignIn.as("u1003");
		MainSnapActivity home = Robolectric.buildActivity(MainSnapActivity.class).setup().get();
		// the snap home's create button opens the material choice
		ReflectionHelpers.<BaseTitleBar>getField(home, "mTitleBar").mImageAction.performClick();
		// The controller is kept so the page can be taken through a stop and restart later.
		ActivityController<ChooseMaterialActivity> material = Robolectric.buildActivity(ChooseMaterialActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ChooseMaterialActivity choose = material.get();
		ListView list = (ListView) choose.findViewById(R.id.lv_material);
		// 猫, 吉他 and 舞 name a video each; 魔术 none
		waitFor(() -> list.getAdapter().getCount() == 7);
		HorizontalVideosView works = (HorizontalVideosView) list.getAdapter().getView(0, null, list);
		assertEquals("作品", works.getTitleTv().getText().toString());
		assertEquals("我的下载", ((HorizontalVideosView) list.getAdapter().getView(5, null, list)).getTitleTv().getText().toString());
		assertEquals("观看历史", ((HorizontalVideosView) list.getAdapter().getView(6, null, list)).getTitleTv().getText().toString());
		works.findViewById(R.id.layout_horizontal_title).performClick();
		assertEquals(MyWorkRoomActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		// a video watched meanwhile: back on the page, 观看历史 lists it
		HisVideo watched = new HisVideo();
		watched.wid = "w2003";
		watched.updateTime = System.currentTimeMillis();
		// Saved straight to the history DAO while the page is up.
		DaoManager.getDao(HisVideoDao.class).save(watched);
		// Runs the page from pause through resume so it reloads its rows on return; the history
		// row at index 6 must then count 1.
		material.pause().stop().restart().start().resume();
		View history = list.getAdapter().getView(6, null, list);
		assertEquals("1", ((TextView) history.findViewById(R.id.tv_horizontal_videos_count)).getText().toString());
		HorizontalVideosView guess = (HorizontalVideosView) list.getAdapter().getView(1, null, list);
		assertEquals("猜你喜欢", guess.getTitleTv().getText().toString());
		HorizontalVideosView cat = (HorizontalVideosView) list.getAdapter().getView(2, null, list);
		assertEquals("猫", cat.getTitleTv().getText().toString());
		assertEquals("1", ((TextView) cat.findViewById(R.id.tv_horizontal_videos_count)).getText().toString());
		// a video of a row opens its play page (to cut a snap from)
		RecyclerView row = (RecyclerView) cat.findViewById(R.id.hlv_videos);
		// Measured and laid out by hand, as above, so the first view holder exists to be clicked.
		row.measure(0, 0);
		row.layout(0, 0, 1000, 300);
		row.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

		cat.findViewById(R.id.layout_horizontal_title).performClick();
		Intent tag = shadowOf(choose).getNextStartedActivity();
		// The tag title opens TagDetailActivity with the tag's name in the tag extra.
		assertEquals(TagDetailActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("猫", tag.getStringExtra("tag"));
		// the tag's page lists the videos that a search for it finds
		TagDetailActivity page = Robolectric.buildActivity(TagDetailActivity.class, tag).setup().get();
		LoadStatusView status = (LoadStatusView) page.findViewById(R.id.lsv_status);
		// Any non-zero status ends the wait; the count assertions below then decide whether the
		// load succeeded.
		waitFor(() -> status.status != 0);
		ListView found = (ListView) page.findViewById(R.id.lv_relate_pl_of_pl);
		// The list carries a header, so its adapter is a HeaderViewListAdapter; the HomeAdapter
		// inside holds the videos.
		HomeAdapter videos = (HomeAdapter) ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		assertEquals(1, videos.getCount());
		assertEquals("w2001", videos.getList().get(0).video.wid);
	}

	/** Signed out, the create button of the snap home and of the snaps tab goes to sign-in; offline it says so and opens nothing */
	@Test
	public void creatingASnapSignedOutGoesToSignInOrSaysOffline() throws Exception {
		// Signs out, undoing setUp's sign-in.
		com.belvilor.android.framework.session.Session.getInstance().logout();
		// Both pages are built while signed out; each loop below goes through both.
		BaseActivity[] pages = {Robolectric.buildActivity(MainSnapActivity.class).setup().get(), Robolectric.buildActivity(UserSnapActivity.class).setup().get()};
		for (BaseActivity page : pages) {
			ReflectionHelpers.<BaseTitleBar>getField(page, "mTitleBar").mImageAction.performClick();
			assertEquals(LoginControllerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
		// With no active network set, the app is offline for the second loop.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (BaseActivity page : pages) {
			// Reset per page so a toast from the first page cannot satisfy the second page's
			// check.
			ShadowToast.reset();
			ReflectionHelpers.<BaseTitleBar>getField(page, "mTitleBar").mImageAction.performClick();
			assertEquals(page.getString(R.string.no_net_error), ShadowToast.getTextOfLatestToast());
			// No recorded intent: offline, the button opens nothing, not even sign-in.
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}
}
