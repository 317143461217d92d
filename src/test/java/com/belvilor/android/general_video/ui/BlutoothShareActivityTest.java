/*
 * Exercises the share panel BlutoothShareActivity from plain host activities. Each test calls one
 * of the panel's invoke helpers, builds the panel from the intent the host started, and picks an
 * entry by its label. A local broadcast receiver records the success and fail actions the panel
 * sends, so results are compared as the list's string. Static switches on WXAPIFactory and Tencent
 * decide whether a share answers as installed, with an error code or cancelled, and tearDown puts
 * them back. Other cases cover sending the app's own package file over Bluetooth, copying links, a
 * web page link that opens the panel, and a tap outside it.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.AppStart;
import com.belvilor.android.general_video.R;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel: WeChat and QQ stand-ins answer as the run sets them, a live share earns its coins, the app goes over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BlutoothShareActivityTest {

	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	private static ApiServer sServer;
	/**
	 * Actions in the order heard; JUnit makes a new instance for each test method, so each test
	 * starts with an empty list.
	 */
	private final List<String> mAnswers = new ArrayList<String>();
	/**
	 * Keeps only each broadcast's action; the filter built in setUp limits it to the two share
	 * actions.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAnswers.add(intent.getAction());
		}
	};

	@BeforeClass
	public static void startServer() {
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Before
	public void setUp() {
		IntentFilter filter = new IntentFilter("action_share_success");
		filter.addAction("action_share_fail");
		// Registered per test and removed in tearDown, so one test's receiver does not collect the
		// next test's broadcasts.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(mReceiver, filter);
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(mReceiver);
		// Restores the switches the failure test changes, so later tests see an installed client,
		// no error code and no cancellation.
		WXAPIFactory.sInstalled = true;
		WXAPIFactory.sShareErrCode = 0;
		Tencent.sShareCancelled = false;
	}

	/** A signed-in user's live shared to WeChat: done, the panel closes, the home reports it and keeps the count. */
	@Test
	public void aLiveSharedToWeChatIsDoneAndCountedForItsCoins() throws Exception {
		UserInfo user = new UserInfo();
		user.uid = "u1001";
		// Signed in as the live's own uid, with AppStart.launch run after login; the count waited
		// on is a common pref, not anything the panel returns.
		Session.getInstance().login(user);
		AppStart.launch();
		Live live = new Live();
		live.lsid = "l5001";
		live.uid = "u1001";
		live.name = "夜聊";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BlutoothShareActivity.invoke(host, live, "plive", "", BlutoothShareActivity.SHARE_LIVE_TYPE);
		BlutoothShareActivity panel = choose(host, "微信好友");
		// (homes of earlier tests in this JVM may still hear the broadcast and report it too)
		waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_live_share_count", 0) > 0);
		// Exactly one success and no fail from this panel.
		assertEquals("[action_share_success]", mAnswers.toString());
		assertTrue(panel.isFinishing());
	}

	/** WeChat missing: its message, nothing sent; cancelled in WeChat or in QQ: failed, and QQ's panel closes. */
	@Test
	public void weChatMissingOrASharedCancelledEndsAsFailed() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video();
		video.wid = "w2002";
		video.title = "街头吉他";
		video.imgUrl = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/img/w2002.jpg";
		// With sInstalled false, the 微信好友 entry shows its message and ends in a fail without
		// sharing.
		WXAPIFactory.sInstalled = false;
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		choose(host, "微信好友");
		assertEquals("请安装微信或升级微信", ShadowToast.getTextOfLatestToast());
		assertEquals("[action_share_fail]", mAnswers.toString());

		WXAPIFactory.sInstalled = true;
		// A nonzero error code, here -2, with the client installed is expected to add a second
		// fail.
		WXAPIFactory.sShareErrCode = -2;
		// Each share needs a fresh invoke, since choose builds its panel from the host's next
		// started intent.
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		choose(host, "微信好友");
		assertEquals("[action_share_fail, action_share_fail]", mAnswers.toString());

		Tencent.sShareCancelled = true;
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		// The QQ entry with sShareCancelled set adds a third fail and finishes its panel.
		BlutoothShareActivity qq = choose(host, "QQ");
		assertEquals("[action_share_fail, action_share_fail, action_share_fail]", mAnswers.toString());
		assertTrue(qq.isFinishing());
	}

	/** A video known by its wid alone (as a push opens it), with no picture, still goes to WeChat */
	@Test
	public void aVideoWithNoPictureGoesToWeChat() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video();
		video.wid = "w2002";
		// Only a wid is set: no title and no image URL.
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		choose(host, "微信好友");
		assertEquals("[action_share_success]", mAnswers.toString());
	}

	/** The app goes to the device's Bluetooth app as its own package; a device without Bluetooth says so. */
	@Test
	public void theAppGoesOverBluetoothWhereTheDeviceHasIt() throws Exception {
		PackageInfo bluetooth = new PackageInfo();
		bluetooth.packageName = "com.android.bluetooth";
		// Registers a package, one of its activities and a SEND filter for any MIME type with the
		// shadow package manager, so ACTION_SEND can resolve to that activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bluetooth);
		ComponentName opp = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(opp);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(opp, send);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BlutoothShareActivity.invoke(host, "pme");
		BlutoothShareActivity panel = choose(host, "蓝牙邀请");
		// The panel, not the host, starts the send, so the intent is read from the panel's shadow.
		Intent sent = shadowOf(panel).getNextStartedActivity();
		assertEquals(opp, sent.getComponent());
		// EXTRA_STREAM is a Uri whose path must be the app's installed package file, its
		// sourceDir.
		assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir,
				((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// With Bluetooth unsupported in the shadow, getDefaultAdapter returns null, which is
		// confirmed before the panel is tried.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertNull(BluetoothAdapter.getDefaultAdapter());
		BlutoothShareActivity.invoke(host, "pme");
		panel = choose(host, "蓝牙邀请");
		assertEquals("不支持蓝牙", ShadowToast.getTextOfLatestToast());
		// Without an adapter the panel shows its message and starts nothing.
		assertNull(shadowOf(panel).getNextStartedActivity());
	}

	/** A page's waqu://share.url link, handed to the system by its web view, opens the share panel. */
	@Test
	public void aPagesShareLinkOpensThePanel() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Hands a share link with a URL-encoded url parameter to the web view's schema handler,
		// which must start an intent on the host.
		new com.belvilor.android.general_video.ui.extendviews.CommonWebView(host).notifyOtherSchema("waqu://share.url?url=http%3A%2F%2F127.0.0.1%2Fm%2Fact.html");
		Intent view = shadowOf(host).getNextStartedActivity();
		// The intent is resolved with MATCH_DEFAULT_ONLY instead of reading its component, so the
		// check also passes for an implicit intent that the panel's filter answers.
		assertEquals(BlutoothShareActivity.class.getName(), host.getPackageManager().resolveActivity(view,
				android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	/** 复制链接: the video's share link, naming its wid, is on the clipboard and the panel closes */
	@Test
	public void copyLinkPutsTheVideosLinkOnTheClipboard() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video();
		video.wid = "w2002";
		video.title = "街头吉他";
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		BlutoothShareActivity panel = choose(host, "复制链接");
		// The clipboard text is passed as the failure message, so a wrong link shows in the
		// report; it must start with http and carry wid=w2002.
		assertTrue(clipboard(), clipboard().startsWith("http") && clipboard().contains("wid=w2002"));
		assertTrue(panel.isFinishing());
	}

	/** A tap above the panel closes it and shares nothing. */
	@Test
	public void aTapOutsideThePanelClosesItWithoutSharing() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video();
		video.wid = "w2002";
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		BlutoothShareActivity panel = Robolectric.buildActivity(BlutoothShareActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		panel.findViewById(R.id.layout_content).performClick();
		// One second of looper time lets anything the click posted come due before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(panel.isFinishing());
		// Neither a success nor a fail is broadcast, and nothing is started.
		assertEquals("[]", mAnswers.toString());
		assertNull(shadowOf(panel).getNextStartedActivity());
	}

	/** A video to 微信朋友圈, 新浪微博 (posted on the Weibo stand-in) and QQ空间: each is done, and QQ空间 closes its panel. */
	@Test
	public void aVideoGoesToMomentsWeiboAndQZone() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video();
		video.wid = "w2002";
		video.title = "街头吉他";
		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		choose(host, "微信朋友圈");
		// 微信朋友圈 answers within choose's idle, with no further wait.
		assertEquals("[action_share_success]", mAnswers.toString());

		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		choose(host, "新浪微博");
		// The 新浪微博 answer may arrive later, so the test waits until a second action is heard
		// before reading the list.
		waitFor(() -> mAnswers.size() == 2);
		assertEquals("[action_share_success, action_share_success]", mAnswers.toString());

		BlutoothShareActivity.invoke(host, video, "pplay", "", BlutoothShareActivity.SHARE_VIDEO_TYPE);
		BlutoothShareActivity qzone = choose(host, "QQ空间");
		assertEquals("[action_share_success, action_share_success, action_share_success]", mAnswers.toString());
		// Only the QQ空间 panel is checked for finishing.
		assertTrue(qzone.isFinishing());
	}

	/** 复制链接 for a playlist, a topic and a snap: each one's own link is on the clipboard. */
	@Test
	public void copyLinkCopiesAPlaylistsATopicsAndASnapsLink() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		com.belvilor.android.framework.store.model.PlayList playList = new com.belvilor.android.framework.store.model.PlayList();
		playList.id = "pl3003";
		playList.name = "吉他合集";
		// The playlist invoke takes an extra string argument; the topic and snap invokes take one
		// argument fewer.
		BlutoothShareActivity.invoke(host, playList, "pplay", "", BlutoothShareActivity.SHARE_PLAYLIST_TYPE);
		choose(host, "复制链接");
		// A playlist's link carries its id as qdid.
		assertTrue(clipboard(), clipboard().startsWith("http") && clipboard().contains("qdid=pl3003"));

		com.belvilor.android.framework.store.model.Topic topic = new com.belvilor.android.framework.store.model.Topic();
		topic.cid = "c4004";
		topic.name = "音乐";
		BlutoothShareActivity.invoke(host, topic, "ptopic", BlutoothShareActivity.SHARE_TOPIC_TYPE);
		choose(host, "复制链接");
		// A topic's link carries its cid.
		assertTrue(clipboard(), clipboard().startsWith("http") && clipboard().contains("cid=c4004"));

		com.belvilor.android.framework.store.model.Snap snap = new com.belvilor.android.framework.store.model.Snap();
		snap.qudianId = "s5005";
		snap.uid = "u1001";
		BlutoothShareActivity.invoke(host, snap, "psnap", BlutoothShareActivity.SHARE_COMMON_SNAP_TYPE);
		choose(host, "复制链接");
		// A snap's link carries its qudianId under wid, as a video's link carries its wid.
		assertTrue(clipboard(), clipboard().startsWith("http") && clipboard().contains("wid=s5005"));
	}

	/**
	 * Reads the first item of the primary clip as text, so it needs something to have been copied
	 * already.
	 */
	private static String clipboard() {
		return ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The panel that host opened, with label chosen in its grid, once its answers are in. */
	private static BlutoothShareActivity choose(Activity host, String label) {
		// Builds the panel from the host's next started intent, so each invoke must be followed by
		// exactly one build of its panel.
		BlutoothShareActivity panel = Robolectric.buildActivity(BlutoothShareActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) panel.findViewById(R.id.gv_share_view);
		List<AppInfo> apps = panel.getApps();
		// Clicks every entry whose label matches, passing the index as both position and id; with
		// no match nothing is clicked and the panel is still returned.
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).label.equals(label)) {
				grid.performItemClick(null, i, i);
			}
		}
		// The one second of looper time also covers answers posted with a delay after the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return panel;
	}
}
