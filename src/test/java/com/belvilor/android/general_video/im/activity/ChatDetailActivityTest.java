/*
 * Robolectric tests that drive ChatDetailActivity through its views and check the rows of its
 * message list. Each test signs into IM with ImLoginManager, opens the chat by capturing the
 * intent ChatDetailActivity.invoke starts, then types, taps and reads the ChatMsgInfo items of the
 * list's wrapped adapter. IM conversations persist in TIMManager from one test to the next, so
 * tests switch the signed-in IM user to check the peer's side and delete the conversations they
 * made. Work posted to the main looper is run with idle. Results from background threads are
 * polled with sleep or ArticleDetailActivityTest.waitFor. setUp starts ApiServer and puts u1002 in
 * the Session, and tearDown destroys every opened chat and signs out of IM.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.helper.MessageEvent;
import com.belvilor.android.general_video.im.helper.PushUtil;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.activity.GroupChatSettingsActivity;
import com.belvilor.android.general_video.live.txy.im.activity.PhotoPreviewActivity;
import com.belvilor.android.general_video.im.view.ImReceiveImageView;
import com.belvilor.android.general_video.im.view.ImSendImageView;
import com.belvilor.android.general_video.im.view.ImSendTextView;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.TIMCallBack;
import com.belvilor.android.general_video.live.txy.AvLiveActivityTest;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailActivityTest {

	private ApiServer mServer;
	/**
	 * Every controller made by open is kept so tearDown can pause, stop and destroy it; activities
	 * built directly with Robolectric, such as the photo preview, are not added.
	 */
	private final List<ActivityController<ChatDetailActivity>> mOpened = new ArrayList<ActivityController<ChatDetailActivity>>();

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Only the app Session is signed in here; IM login is left to each test, and
		// chatNeedsImLogin depends on IM being signed out at its start.
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1002";
		user.nickName = "老周";
		Session.getInstance().login(user);
	}

	@After
	public void tearDown() {
		// Destroys the chats in the order they were opened, including the one rebuilt by recreate,
		// since recreate returns the same controller.
		for (ActivityController<ChatDetailActivity> controller : mOpened) {
			controller.pause().stop().destroy();
		}
		mServer.stop();
		// Signing out of IM leaves the next test starting without an IM login; idle then runs the
		// callbacks the sign-out posted.
		ImLoginManager.getInstance().logoutIm();
		idle();
	}

	/**
	 * Callback for quitGroup and applyJoinGroup calls whose outcome the tests check another way,
	 * or not at all.
	 */
	private static final TIMCallBack NOTHING = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};

	/**
	 * Runs the main-looper tasks that are due now without moving the clock, so delayed tasks wait
	 * for idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * invoke is called on a plain host activity and the intent it starts is fed to buildActivity,
	 * so the chat gets exactly the extras invoke puts in; setup takes it to resumed, and idle runs
	 * the loads it posted.
	 */
	private ChatDetailActivity open(int type, String peer, String nick) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatDetailActivity.invoke(host, type, peer, nick, "test");
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<ChatDetailActivity> controller = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
		mOpened.add(controller);
		idle();
		return controller.get();
	}

	@Test
	public void chatNeedsImLogin() {
		// With IM signed out, invoke on the application context starts nothing and shows a toast
		// instead.
		ChatDetailActivity.invoke(RuntimeEnvironment.getApplication(), 0, "u1001", "小鹿", "test");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("IM未登录成功!", ShadowToast.getTextOfLatestToast());
		// the app started again for the signed-in user (a page rebuilt after the process died, without the home)
		RuntimeEnvironment.getApplication().onCreate();
		idle();
		// A fresh host is used so the next started activity read from its shadow is this invoke's.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatDetailActivity.invoke(host, 0, "u1001", "小鹿", "test");
		assertEquals(ChatDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** 表情: 点一个表情加进输入框, 删除键整段删掉 "[...]" */
	@Test
	public void aFaceGoesIntoTheInputAndTheDeleteKeyTakesItWhole() {
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(0, "u1001", "小鹿");
		// Opens the face panel whose pager supplies the grids below.
		activity.findViewById(R.id.btn_emoji).performClick();
		EditText input = (EditText) activity.findViewById(R.id.et_msg_input);
		input.setText("好");
		input.setSelection(1);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.v_emoj_view_pager);
		// Builds the pager's page at index 1 without scrolling to it; its grid's item 0 is a face
		// string and its last item acts as the delete key.
		GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 1);
		// The click listener gets position 0 with a null view, inserting the face at the caret
		// after "好".
		faces.performItemClick(null, 0, 0);
		String face = (String) faces.getAdapter().getItem(0);
		assertEquals("好" + face, input.getText().toString());
		// The caret goes to the end so the delete key acts on the face just added, leaving "好".
		input.setSelection(input.length());
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("好", input.getText().toString());
		// a word typed after a face: the key right after the face takes the face, not its last letter
		faces.performItemClick(null, 0, 0);
		input.append("呀");
		// The caret sits right after the face and before "呀", so the delete must remove the whole
		// face and leave "好呀".
		input.setSelection(("好" + face).length());
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("好呀", input.getText().toString());
	}

	@Test
	public void sentTextShowsInChatAndReachesPeer() {
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(0, "u1001", "小鹿");
		((EditText) activity.findViewById(R.id.et_msg_input)).setText("你好[微笑]");
		Tap.on(activity.findViewById(R.id.tv_send_msg));
		idle();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		// The ListView has header views, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter's positions count messages only.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// One row, because u1002's chat with u1001 begins empty.
		assertEquals(1, adapter.getCount());
		ChatMsgInfo info = (ChatMsgInfo) adapter.getItem(0);
		assertEquals("你好[微笑]", ((TIMTextElem) info.getElem()).getText());
		assertEquals("u1002", info.getIMUserInfo().uid);
		// getView with a null convertView builds a new row; a sent text message yields
		// ImSendTextView.
		assertTrue(adapter.getView(0, null, list) instanceof ImSendTextView);
		// its avatar opens the sender's page
		adapter.getView(0, null, list).findViewById(R.id.iv_user_avatar).performClick();
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the peer signs in: its conversation with u1002 holds the message, marked as from u1002
		ImLoginManager.getInstance().loginIm("u1001", "");
		idle();
		final List<TIMMessage> got = new ArrayList<TIMMessage>();
		// Asks for up to 20 latest messages with no starting message; the assertions follow idle,
		// so the callback has run by then.
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u1002").getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				got.addAll(msgs);
			}
		});
		idle();
		assertEquals(1, got.size());
		assertEquals("u1002", got.get(0).getSender());
		assertEquals("你好[微笑]", ((TIMTextElem) got.get(0).getElement(0)).getText());
	}

	/** After a clear (a sign-out), IM messages reach the observers of the hub made anew, no longer those of the cleared one */
	@Test
	public void aClearedMessageHubNoLongerHandlesMessages() {
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		List<Object> stale = new ArrayList<Object>();
		List<Object> got = new ArrayList<Object>();
		// This observer is added before clear, so it belongs to the hub that clear drops; the next
		// one is added to the hub getInstance returns afterwards.
		MessageEvent.getInstance().addObserver((hub, msg) -> stale.add(msg));
		MessageEvent.getInstance().clear();
		MessageEvent.getInstance().addObserver((hub, msg) -> got.add(msg));
		TIMMessage msg = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("群公告");
		msg.addElement(text);
		// A group message sent as admin to g1001 arrives for the signed-in u1002; after idle only
		// the new hub's observer has seen it.
		TIMManager.getInstance().sendGroupMessageAsAdmin("g1001", msg);
		idle();
		assertEquals(1, got.size());
		assertEquals(0, stale.size());
	}

	@Test
	public void groupChatShowsGroupNameAndReachesMembers() {
		ImLoginManager.getInstance().loginIm("u1001", "");
		idle();
		// u1001's unread count for g1001 is recorded first so the later check is relative (unread
		// + 1) and holds whatever the group already held.
		long unread = TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").getUnreadMessageNum();
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(ChatDetailActivity.CHAT_TYPE_GROUP, "g1001", "");
		// The title comes from an asynchronous load; this polls at most 300 times at 10 ms each,
		// about 3 s, stopping once it matches.
		for (int i = 0; i < 300 && !"小鹿的粉丝群".equals(title(activity)); i++) {
			sleep();
		}
		assertEquals("小鹿的粉丝群", title(activity));
		// the owner's live on air shows above the chat
		TextView notice = (TextView) activity.findViewById(R.id.tv_fore_status);
		for (int i = 0; i < 300 && !"正在直播".equals(notice.getText().toString()); i++) {
			sleep();
		}
		assertEquals("正在直播", notice.getText().toString());
		((EditText) activity.findViewById(R.id.et_msg_input)).setText("大家好");
		activity.findViewById(R.id.tv_send_msg).performClick();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The last item is read because the group may hold messages from earlier sends.
		ChatMsgInfo last = (ChatMsgInfo) adapter.getItem(adapter.getCount() - 1);
		assertEquals("大家好", ((TIMTextElem) last.getElem()).getText());

		ImLoginManager.getInstance().loginIm("u1001", "");
		idle();
		// Back as u1001, exactly one more unread message: u1002's.
		assertEquals(unread + 1, TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").getUnreadMessageNum());

		// the title bar's 设置 opens the group's settings
		((BaseTitleBar) activity.findViewById(R.id.layer_title_bar)).mAction.performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupChatSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("g1001", settings.getStringExtra("groupId"));
	}

	@Test
	public void groupChatOfNonMemberFailsToSend() throws Exception {
		ImLoginManager.getInstance().loginIm("u1003", "");
		// the IM stand-in outlives the tests: u1003 is not in g1001, as the data has it, whatever joined before
		TIMGroupManager.getInstance().quitGroup("g1001", NOTHING);
		idle();
		ChatDetailActivity activity = open(ChatDetailActivity.CHAT_TYPE_GROUP, "g1001", "粉丝群");
		((EditText) activity.findViewById(R.id.et_msg_input)).setText("我能说话吗");
		activity.findViewById(R.id.tv_send_msg).performClick();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The send fails asynchronously; waitFor polls until the single row exists and its status
		// is SendFail.
		ArticleDetailActivityTest.waitFor(() -> adapter.getCount() == 1 && ((ChatMsgInfo) adapter.getItem(0)).getStatus() == TIMMessageStatus.SendFail);
		idle();
		// the failure is told with the IM's reason (another toast of the app's may come after it)
		assertTrue(ShadowToast.showedToast("发送消息失败. code: 10007 errmsg: not a member of group g1001"));
		// Moves the main-looper clock 100 ms forward so delayed work runs before the row is read
		// from the list's children.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Adapter position 0 sits after the headers, so its child index is the header count minus
		// the first visible position; with one header and position 0 visible, child 1.
		ImSendTextView row = (ImSendTextView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.mMsgStatusIv.getVisibility());
		// the owner's 正在直播 notice comes after two answers of the server (the group's owner, then the owner's live)
		ArticleDetailActivityTest.waitFor(() -> activity.findViewById(R.id.rl_fore_notice).isShown());

		// once in the group, a finger's tap on the failed mark (the owner's 正在直播 notice stands above the messages) sends it again
		TIMGroupManager.getInstance().applyJoinGroup("g1001", "", NOTHING);
		// finally quits the group even when the wait or an assert fails, so u1003 is not left a
		// member for later tests.
		try {
			Tap.on(row.mMsgStatusIv);
			// Each poll idles first so the resend's posted results reach the adapter.
			ArticleDetailActivityTest.waitFor(() -> {
				idle();
				return ((ChatMsgInfo) adapter.getItem(0)).getStatus() == TIMMessageStatus.SendSucc;
			});
			// Still one row: the resend updates the failed message instead of adding another.
			assertEquals(1, adapter.getCount());
		} finally {
			TIMGroupManager.getInstance().quitGroup("g1001", NOTHING);
		}

		// a long press offers 删除, which takes the message out of the chat and the conversation
		row = (ImSendTextView) adapter.getView(0, null, list);
		row.mChatcontentTv.performLongClick();
		// Item 0 of the long-press dialog is taken as 删除.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(0, adapter.getCount());
		// The assertions run inside onSuccess, over the conversation's latest 20 messages, after
		// the deletion.
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				for (TIMMessage msg : msgs) {
					assertTrue(!"u1003".equals(msg.getSender()));
				}
			}
		});
		idle();
	}

	/**
	 * Reads the title bar's mTitleContent text.
	 */
	private static String title(ChatDetailActivity activity) {
		return ((BaseTitleBar) activity.findViewById(R.id.layer_title_bar)).mTitleContent.getText().toString();
	}

	/**
	 * Sleeps 10 ms of real time so background threads can progress, then idles to run what they
	 * posted; an interrupt becomes an unchecked exception.
	 */
	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	@Test
	public void aPhotoTakenWhileTheChatIsRebuiltIsPreviewedSentAndShownOnBothSides() throws Exception {
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(0, "u1003", "阿青");
		// 拍照: the camera writes the photo while the system rebuilds the chat (the camera often takes its process)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// btn_media_pls opens the panel holding the camera button.
		activity.findViewById(R.id.btn_media_pls).performClick();
		activity.findViewById(R.id.btn_camera).performClick();
		// The camera intent carries an EXTRA_OUTPUT file Uri; an 8x8 PNG is written at its path,
		// as a camera would.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// recreate destroys the chat and builds a new instance from its saved state; the result
		// goes to that new instance, so the output path has to survive the rebuild.
		activity = mOpened.get(0).recreate().get();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		Intent previewIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName(activity, PhotoPreviewActivity.class), previewIntent.getComponent());
		// The preview is built from the intent the chat started; its send button finishes it, and
		// its result code and intent are handed back to the chat by hand.
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
		preview.findViewById(R.id.btn_send_pic).performClick();
		assertTrue(preview.isFinishing());
		shadowOf(activity).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		idle();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		// Status SendSucc: the image reached IM.
		assertEquals(TIMMessageStatus.SendSucc, ((ChatMsgInfo) adapter.getItem(0)).getStatus());
		assertTrue(adapter.getView(0, null, list) instanceof ImSendImageView);

		ImLoginManager.getInstance().loginIm("u1003", "");
		idle();
		// Signed in as u1003, the peer's chat with u1002 is opened through open, so tearDown
		// destroys it too.
		ChatDetailActivity peer = open(0, "u1002", "老周");
		ListView peerList = (ListView) peer.findViewById(R.id.home_list);
		ListAdapter peerAdapter = ((HeaderViewListAdapter) peerList.getAdapter()).getWrappedAdapter();
		assertEquals(1, peerAdapter.getCount());
		ImReceiveImageView row = (ImReceiveImageView) peerAdapter.getView(0, null, peerList);
		// idle after building the row lets the image load it posted finish before the thumbnail is
		// checked.
		idle();
		assertEquals(View.VISIBLE, row.mRoundImgPic.getVisibility());
		// Tapping the thumbnail shows mOrgPicShowView.
		row.mRoundImgPic.performClick();
		idle();
		assertTrue(row.mOrgPicShowView.isShown());
	}

	/** u1002's chat with u1001, in which u1002 has sent 25 lines (more than the 20 the page first shows). */
	private ChatDetailActivity u1002sChatOf25Lines() {
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(0, "u1001", "小鹿");
		// 25 sends, "第0句" to "第24句", each idled so they complete in order.
		for (int i = 0; i < 25; i++) {
			((EditText) activity.findViewById(R.id.et_msg_input)).setText("第" + i + "句");
			activity.findViewById(R.id.tv_send_msg).performClick();
			idle();
		}
		return activity;
	}

	/** A reply arriving under a chat longer than the page is scrolled into view */
	@Test
	public void aReplyUnderAFullChatIsScrolledTo() {
		ChatDetailActivity activity = u1002sChatOf25Lines();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		// A first visible position above 0 shows the list is scrolled past its top.
		assertTrue(list.getFirstVisiblePosition() > 0);
		// u1001 answers (this device signed in as u1001 for the send, and back as u1002 for its arrival)
		ImLoginManager.getInstance().loginIm("u1001", "");
		TIMMessage reply = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("在");
		reply.addElement(text);
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u1002").sendMessage(reply, AvLiveActivityTest.noopSent());
		ImLoginManager.getInstance().loginIm("u1002", "");
		// Moves the clock a second so the arrival and the scroll it posts both run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// getCount includes headers and footers, so this checks the list's final row is on screen.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// Deletes u1002's conversation with u1001, then signs in as u1001 to delete the other
		// side.
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1002");
	}

	/** A chat message that reaches the signed-in user while the app is in the background: PushUtil's notice, from its sender, opens the chat. */
	@Test
	public void aMessageReachingTheUserInTheBackgroundIsNotified() {
		// as the home starts it for a signed-in user
		PushUtil.getInstance();
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
		ChatDetailActivity activity = open(0, "u1001", "小鹿");
		((EditText) activity.findViewById(R.id.et_msg_input)).setText("在吗");
		activity.findViewById(R.id.tv_send_msg).performClick();
		// when it arrives, this device is u1001's, with another app on top
		ImLoginManager.getInstance().loginIm("u1001", "");
		// A task whose top activity is the launcher; setTasks makes ActivityManager report another
		// app in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		idle();
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification, for the single message sent.
		assertEquals(1, all.size());
		assertEquals("老周:", shadowOf(all.get(0)).getContentTitle().toString());
		assertEquals("在吗", shadowOf(all.get(0)).getContentText().toString());
		// getSavedIntent gives the intent wrapped in the notification's PendingIntent.
		Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals("ac_chat_content", tap.getStringExtra("notification_action_key"));
		assertEquals("u1002", tap.getStringExtra("notification_extra_uid"));
		// the IM stand-in outlives the test: its chat leaves both sides
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1002");
		ImLoginManager.getInstance().loginIm("u1002", "");
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1001");
	}

	/** 下拉: a chat longer than the 20 messages it shows first brings its earlier ones in when pulled down */
	@Test
	public void pullingDownBringsTheEarlierMessages() throws Exception {
		ChatDetailActivity activity = u1002sChatOf25Lines();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// 20 of the 25 messages are shown first.
		assertEquals(20, adapter.getCount());
		// the finger pulls the list, scrolled to its top, down and lets go
		list.setSelection(0);
		idle();
		// Every event shares down time and event time t.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves from y 60 to 1010 in steps of 50, 20 moves, a pull of 1000 px from the
		// down at y 10.
		for (int y = 60; y <= 1010; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1010, 0));
		// All 25 once the earlier five are loaded, with the oldest, "第0句", at position 0.
		ArticleDetailActivityTest.waitFor(() -> adapter.getCount() == 25);
		assertEquals("第0句", ((TIMTextElem) ((ChatMsgInfo) adapter.getItem(0)).getElem()).getText());
		// the IM stand-in outlives the test: the chat leaves both sides
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "u1002");
	}
}
