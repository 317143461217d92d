/*
 * Robolectric tests drive LiveUserCenterActivity against a local ApiServer stub that is started
 * before each test and stopped after it, so every page load, follow, comment and upload goes over
 * HTTP to that stub. The open helper builds the activity for a uid and then pumps the main looper
 * for about 600 ms, giving the page's asynchronous loads time to fill the views before assertions
 * read them. Several tests open the page again after an action, to check that the server kept the
 * change and not only the view. Tests that need a viewer call SignIn.as or Session login before
 * opening the page.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.dynamic.service.UploadDynamicService;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUserCenterActivityTest {

	/**
	 * Some tests stop this server and start a new one on the same port, so the field is reassigned
	 * and tearDown stops whichever instance is current.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The image loader is initialised before any activity is built in the test.
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Sleeps in 10 ms steps and idles the main looper after each step, so background work and the
	 * main-thread callbacks it posts both get to run. The step count is truncated, so 600 gives 60
	 * steps and 5 gives none.
	 */
	private static void waitFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. The fixed wait
	 * afterwards lets the network-driven views fill in, and the uid extra picks whose page loads.
	 */
	private static LiveUserCenterActivity open(String uid) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveUserCenterActivity.class).putExtra("uid", uid);
		LiveUserCenterActivity activity = Robolectric.buildActivity(LiveUserCenterActivity.class, intent).setup().get();
		waitFor(600);
		return activity;
	}

	/** A first load that failed says so (加载失败), and its 重试 brings the page back */
	@Test
	public void aFailedLoadComesBackOnRetry() throws Exception {
		// The server is stopped before the page opens, so the first load has nothing to reach.
		mServer.stop();
		LiveUserCenterActivity activity = open("u1001");
		com.belvilor.android.general_video.ui.extendviews.LoadStatusView status = (com.belvilor.android.general_video.ui.extendviews.LoadStatusView) activity.findViewById(R.id.lsv_status);
		// 4 is the status this test expects after the load fails.
		assertEquals(4, status.status);
		// A fresh server on the same port lets the retry started by the click succeed.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		status.performClick();
		waitFor(600);
		// The list becoming visible shows that the page came back.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.slv_selmedia_home).getVisibility());
	}

	@Test
	public void theUsersCentreShowsTheUserTheirTrendsAndFollows() throws Exception {
		SignIn.as("u1003");
		LiveUserCenterActivity activity = open("u1001");
		assertEquals("小鹿", ((TextView) activity.findViewById(R.id.tv_user_nickname)).getText().toString());
		// a verified anchor
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_anchor_verify).getVisibility());
		// she is on air (l5001) though her forecast (l5004) comes later; 老周 is a man
		assertEquals(activity.getString(R.string.user_live_start), ((TextView) activity.findViewById(R.id.tv_live_status)).getText().toString());
		// This opens a second, separate page for u1002, and only its gender icon is checked.
		assertEquals(R.drawable.ic_male, shadowOf(((ImageView) open("u1002").findViewById(R.id.img_gender)).getDrawable()).getCreatedFromResId());
		ListView list = (ListView) activity.findViewById(R.id.slv_selmedia_home);
		// Header views make the ListView wrap its adapter in a HeaderViewListAdapter. The count of
		// 2 is therefore the rows of the wrapped adapter, with the header left out.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// its back stands above the page
		int[] back = new int[2], page = new int[2];
		activity.findViewById(R.id.img_back).getLocationInWindow(back);
		list.getLocationInWindow(page);
		// These are window y coordinates, so a smaller value for the back button means it sits
		// higher than the list.
		assertTrue(back[1] < page[1]);

		TextView follow = (TextView) activity.findViewById(R.id.tv_live_attention);
		assertEquals(activity.getString(R.string.app_btn_attend), follow.getText().toString());
		// The follow goes to the server; after the wait the label must read 已关注.
		follow.performClick();
		waitFor(600);
		assertEquals("已关注", follow.getText().toString());
		// the server keeps the follow: the page opened again shows it
		assertEquals(activity.getString(R.string.app_btn_attended), ((TextView) open("u1001").findViewById(R.id.tv_live_attention)).getText().toString());
	}

	/** The config's feed slot after the third trend (dataFlow 3) shows the config's first ad */
	@Test
	public void theFeedsAdSlotShowsTheConfigsAd() throws Exception {
		// Loads the ad config used by the feed. The upload URL then adds a trend for u1001
		// directly on the stub before the page opens.
		com.belvilor.android.general_video.ui.PlayActivityTest.loadAdConfig();
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/dynamic/upload.json?uid=u1001&trid=t9001&desc=x").openStream().close();
		ListView list = (ListView) open("u1001").findViewById(R.id.slv_selmedia_home);
		// Position header count + 3 is the fourth feed row, the slot after three trends. getView
		// is called directly, so the row is built even though it may not be on screen.
		View ad = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
		assertEquals("秋季新款运动鞋", ((TextView) ad.findViewById(R.id.ad_title_tv)).getText().toString());
		// The empty-ad layout being gone shows that the ad's content was bound to the row.
		assertEquals(View.GONE, ad.findViewById(R.id.ad_empty_layout).getVisibility());
	}

	@Test
	public void aGuestIsAskedToSignInForTheFollowedList() throws Exception {
		// Logging in the default-sid user leaves the viewer as a guest, unlike SignIn.as.
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		LiveUserCenterActivity activity = open("u1001");
		Tap.on(activity.findViewById(R.id.tv_focus_count));
		// getNextStartedActivity takes the intent that the tap started off the queue.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginControllerActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("follow", login.getStringExtra("source"));
	}

	/** 给动态写评论: 空的不发, 写了的服务端记下, 再打开时动态的评论里有它 */
	@Test
	public void aCommentOnATrendIsSentAndKept() throws Exception {
		SignIn.as("u1003");
		LiveUserCenterActivity activity = open("u1001");
		ListView list = (ListView) activity.findViewById(R.id.slv_selmedia_home);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// A trend with no comments shows an empty count text rather than 0.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());
		assertEquals("评论", ((TextView) row.findViewById(R.id.tv_send_comment)).getText().toString());
		row.findViewById(R.id.tv_send_comment).performClick();
		// the comment bar comes with the keyboard (the window shrinking by more than a quarter), not with a smaller change
		View window = activity.findViewById(android.R.id.content);
		View bar = activity.findViewById(R.id.rlayout_send_comment);
		// Right after the click the bar stays hidden, because it waits for a change in the
		// window's layout.
		assertEquals(View.GONE, bar.getVisibility());
		int height = window.getHeight();
		// Shrinking by a tenth stays under the quarter threshold. For example, 1000 px to 900 px
		// is a 100 px drop, so the bar must remain hidden.
		window.getLayoutParams().height = height - height / 10;
		window.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		// Halving the height, for example 1000 px to 500 px, is a drop of more than a quarter, so
		// the bar shows.
		window.getLayoutParams().height = height - height / 2;
		window.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The send button is read from the activity's private field by reflection.
		TextView send = ReflectionHelpers.getField(activity, "mSendCommentTv");
		Tap.on(send);
		// Sending with an empty box only shows the prompt toast.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edt_send_comment)).setText("拍得真好");
		send.performClick();
		waitFor(600);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
		// A newly opened page loads from the server. Its count reading 1评论 proves that the comment
		// was stored.
		ListView again = (ListView) open("u1001").findViewById(R.id.slv_selmedia_home);
		View fresh = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
		assertEquals("1评论", ((TextView) fresh.findViewById(R.id.tv_comment_count)).getText().toString());
	}

	/** 自己的主页: 发送失败的图文动态 (图已在 OSS, 发往服务端三次都失败) 点重发, 又发一次, 服务端收下它 */
	@Test
	public void aFailedDynamicIsSentAgainByItsResend() throws Exception {
		// The viewer is u1001 and the page is her own, which is where the failed local dynamic is
		// expected to show.
		SignIn.as("u1001");
		DynamicPic failed = new DynamicPic();
		failed.did = "d9001";
		failed.desc = "没发出去";
		failed.createTime = System.currentTimeMillis();
		// Only a path inside the cache dir is set here; no file is written.
		failed.nativePic = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "d9001.jpg").getPath();
		failed.picUrls = new java.util.ArrayList<String>(java.util.Collections.singletonList("http://127.0.0.1:" + mServer.getPort() + "/img/d7001.jpg"));
		failed.aliStatus = 10;
		failed.publishStatus = 2;
		// tryCount already sits at DynamicPic.MAX_TRY, the state the record is in after the failed
		// sends.
		failed.tryCount = DynamicPic.MAX_TRY;
		// The record is inserted into the local DAO before the page opens, so the feed can find it
		// in storage.
		DaoManager.getDao(DynamicPicDao.class).insert(failed);
		ListView list = (ListView) open("u1001").findViewById(R.id.slv_selmedia_home);
		// Polls up to 500 times at 10 ms each, about 5 s, until the feed has at least one row.
		for (int i = 0; i < 500 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("没发出去", ((TextView) row.findViewById(R.id.tv_dynamic_desc)).getText().toString());
		// Clearing the started services means the next one taken is the one the resend click
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		row.findViewById(R.id.iv_refresh_send).performClick();
		// the dynamics' upload starts again, and sends it
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadDynamicService.class.getName(), upload.getComponent().getClassName());
		// Robolectric does not run a started service on its own, so the test builds and creates it
		// with the captured intent.
		Robolectric.buildService(UploadDynamicService.class, upload).create();
		// Polls the stored record for up to about 5 s until its publishStatus reaches 0.
		for (int i = 0; i < 500 && DaoManager.getDao(DynamicPicDao.class).load("d9001").publishStatus != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, DaoManager.getDao(DynamicPicDao.class).load("d9001").publishStatus);
		// the server lists it among her dynamics
		assertTrue(org.apache.commons.io.IOUtils.toString(new java.net.URL("http://127.0.0.1:" + mServer.getPort()
				+ "/api/dynamic/list.json?showUid=u1001"), "UTF-8").contains("\"d9001\""));
	}

	/** 主播页的私信入口: 未关注的先关注 (服务端记下), 还不是好友的打开向她申请互相关注的页面 */
	@Test
	public void theChatEntryFollowsFirstThenAsksToBeFriends() throws Exception {
		SignIn.as("u1003");
		final LiveUserCenterActivity activity = open("u1001");
		// Waiting for the nickname means the follow label read next comes from loaded data.
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> "小鹿".equals(((TextView) activity.findViewById(R.id.tv_user_nickname)).getText().toString()));
		TextView follow = (TextView) activity.findViewById(R.id.tv_live_attention);
		assertEquals(activity.getString(R.string.app_btn_attend), follow.getText().toString());
		View chat = activity.findViewById(R.id.layer_im_chat_enter);
		assertEquals(View.VISIBLE, chat.getVisibility());
		// The follow this click makes and the activity it starts both happen asynchronously.
		chat.performClick();
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.im.activity.ApplyAttendActivity.class.getName(), next.getComponent().getClassName());
		// The follow made by the chat entry also changes this page's follow button.
		assertEquals("已关注", follow.getText().toString());
		// the server keeps the follow
		assertEquals(activity.getString(R.string.app_btn_attended), ((TextView) open("u1001").findViewById(R.id.tv_live_attention)).getText().toString());
	}

	/** 直播中: 点头部的直播状态进她正在直播的房间 (l5001), 房间带着她的资料 */
	@Test
	public void theOnAirStatusEntersHerRoom() throws Exception {
		SignIn.as("u1003");
		LiveUserCenterActivity activity = open("u1001");
		TextView status = (TextView) activity.findViewById(R.id.tv_live_status);
		// The lambda captures status, which is why it is read before the wait.
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> activity.getString(R.string.user_live_start).equals(status.getText().toString()));
		Tap.on(status);
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.live.txy.AvLiveActivity.class.getName(), room.getComponent().getClassName());
		// The room receives the Live as a serializable extra, and its lsid and anchor nickname are
		// then checked.
		com.belvilor.android.framework.store.model.Live live = (com.belvilor.android.framework.store.model.Live) room.getSerializableExtra(com.belvilor.android.general_video.live.txy.AvLiveActivity.EXTRA_LIVE);
		assertEquals("l5001", live.lsid);
		assertEquals("小鹿", live.anchor.nickName);
	}

	/** 自己的主页: 编辑打开资料编辑; 在那里改了性别 (女), 回来时头部的性别跟着变 */
	@Test
	public void aGenderChangedInTheEditorShowsOnOnesOwnPage() throws Exception {
		// SignIn.as returns the signed-in user. Setting its nickName gives the header a value the
		// test can wait for.
		SignIn.as("u1002").nickName = "老周";
		LiveUserCenterActivity activity = open("u1002");
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> "老周".equals(((TextView) activity.findViewById(R.id.tv_user_nickname)).getText().toString()));
		ImageView gender = (ImageView) activity.findViewById(R.id.img_gender);
		assertEquals(R.drawable.ic_male, shadowOf(gender.getDrawable()).getCreatedFromResId());
		Tap.on(activity.findViewById(R.id.tv_edit_btn));
		// The editor is started for result, so its intent comes from the for-result queue. The
		// same intent is used again below when the result is delivered.
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The editor is built by hand with that intent, since Robolectric does not launch it.
		PersonalInfoEditActivity editor = Robolectric.buildActivity(PersonalInfoEditActivity.class, edit).setup().get();
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> editor.findViewById(R.id.tv_anchor_gender) != null);
		Tap.on(editor.findViewById(R.id.rlayout_anchor_gender));
		// Picks item 1 in the gender dialog; the wait below confirms that the label becomes 女.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> "女".equals(((TextView) editor.findViewById(R.id.tv_anchor_gender)).getText().toString()));
		// the title bar's back leaves the editor
		Tap.on(ReflectionHelpers.<com.belvilor.android.general_video.ui.extendviews.BaseTitleBar>getField(editor, "mTitleBar").mImageLogo);
		// Hands the editor's result code and intent back to the page, as they would arrive after
		// the editor finishes.
		shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// This is the same ImageView as before, now showing the female icon from the returned
		// result.
		assertEquals(R.drawable.ic_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
	}
}
