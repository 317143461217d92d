package com.belvilor.android.general_video.live.txy;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.im.adapter.ImGroupMemberAdapter;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalStartLevelView;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.wq.view.WqPullLiveView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvLiveActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		user.nickName = "阿强";
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm("u1003", "");
	}

	@After
	public void tearDown() {
		leaveRooms();
		mServer.stop();
	}

	/** The rooms opened (here or by any test before) leave the groups' listeners, as when they close. */
	public static void leaveRooms() {
		List<TIMMessageListener> listeners = ReflectionHelpers.getField(TIMManager.getInstance(), "mListeners");
		listeners.removeIf(listener -> listener instanceof AvLiveActivity);
	}

	static AvLiveActivity open(String lsid, boolean isCreater) throws InterruptedException {
		return room(lsid, isCreater).get();
	}

	/** The room of lsid opened, with its controller to leave it by. */
	static ActivityController<AvLiveActivity> room(String lsid, boolean isCreater) throws InterruptedException {
		ActivityController<AvLiveActivity> room = Robolectric.buildActivity(AvLiveActivity.class, roomIntent(lsid, isCreater)).setup();
		for (int i = 0; i < 500 && room.get().isForbidden(false) && !room.get().isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return room;
	}

	private static Intent roomIntent(String lsid, boolean isCreater) {
		Live live = new Live();
		live.lsid = lsid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvLiveActivity.class);
		intent.putExtra(AvLiveActivity.EXTRA_LIVE, live);
		intent.putExtra(AvLiveActivity.EXTRA_IS_CREATER, isCreater);
		return intent;
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ChatMsgInfo lastHallMsg(AvLiveActivity activity) {
		ListView hall = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		return (ChatMsgInfo) hall.getAdapter().getItem(hall.getAdapter().getCount() - 1);
	}

	/** A guest signs in from the room header's 关注, as u1003, who follows 小鹿 already: back in the room, the header offers 关注 no more */
	@Test
	public void aGuestWhoSignsInFromTheHeadersFollowIsShownFollowing() throws Exception {
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?uid=u1003&auid=u1001").openStream().close();
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		AvLiveActivity activity = open("l5001", false);
		View follow = activity.getLiveHallFragment().getView().findViewById(R.id.tv_live_follow);
		waitFor(follow::isShown);
		follow.performClick();
		SignIn.byQq(activity);
		waitFor(() -> !follow.isShown());
		assertEquals(View.GONE, follow.getVisibility());
		// she entered the room as herself: the members panel lists her, in place of the guest she was
		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.tv_online_count));
		final ListView watchers = (ListView) activity.findViewById(R.id.online_member_listview);
		waitFor(() -> watchers.getAdapter() != null && rows(watchers) > 0);
		assertEquals(1, rows(watchers));
		assertEquals("u1003", ((Anchor) watchers.getAdapter().getItem(watchers.getHeaderViewsCount())).uid);
		String info = new String(new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/info.json?lsid=l5001&uid=u1002").openStream().readAllBytes(), "UTF-8");
		assertTrue(info, info.matches(".*\"onlineCount\":1\\D.*"));
		// the room's close counts one viewer more than the data's 88: her, not her and the guest she was
		String close = new String(new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/close.json?lsid=l5001&uid=u1001").openStream().readAllBytes(), "UTF-8");
		assertTrue(close, close.matches(".*\"peopleAmount\":89\\D.*"));
	}

	/** A guest who signs in, in a room, as one its anchor kicked out is told why, and the room closes, as on entering */
	@Test
	public void aGuestWhoSignsInAsOneKickedOutIsToldWhyTheRoomCloses() throws Exception {
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/kick.json?lsid=l5001&uid=u1001&fanId=u1003").openStream().close();
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		AvLiveActivity activity = open("l5001", false);
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_live_follow).performClick();
		SignIn.byQq(activity);
		waitFor(activity::isFinishing);
		assertEquals("你已被主播踢出直播间", ShadowToast.getTextOfLatestToast());
	}

	/** A room entered from a card loaded before its anchor was followed: the room's answer (followed) takes the follow hint away */
	@Test
	public void aFollowerEnteringFromAStaleCardIsNotAskedToFollow() throws Exception {
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?uid=u1003&auid=u1001").openStream().close();
		Live card = new Live();
		card.lsid = "l5001";
		card.anchor = new Anchor();
		card.anchor.uid = "u1001";
		card.anchor.nickName = "小鹿";
		AvLiveActivity activity = Robolectric.buildActivity(AvLiveActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AvLiveActivity.class).putExtra(AvLiveActivity.EXTRA_LIVE, card)).setup().get();
		waitFor(() -> activity.getLive().anchor.isFocus);
		shadowOf(Looper.getMainLooper()).idle();
		ListView hall = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		for (int i = 0; i < hall.getAdapter().getCount(); i++) {
			ChatMsgInfo msg = (ChatMsgInfo) hall.getAdapter().getItem(i);
			assertFalse(msg.getIMUserInfo() != null && ImExtUserInfo.NOTICE.equals(msg.getIMUserInfo().type));
		}
	}

	/** A room the system rebuilt (a language or theme change) enters again from its intent: its hall shows */
	@Test
	public void aRebuiltRoomShowsItsHall() throws Exception {
		ActivityController<AvLiveActivity> room = room("l5001", false);
		room.recreate();
		waitFor(() -> room.get().getLiveHallFragment().getView() != null && !room.get().isForbidden(false));
		assertEquals("小鹿", ((TextView) room.get().getLiveHallFragment().getView().findViewById(R.id.tv_live_name)).getText().toString());
	}

	@Test
	public void roomShowsItsAnchorMembersAndTheGroupsChat() throws Exception {
		final AvLiveActivity activity = open("l5001", false);
		assertFalse(activity.isForbidden(false));
		// the viewer is in the room's AV room
		assertNotNull(WaquApplication.getInstance().getQavsdkControl().getAVContext().getRoom());
		View hall = activity.getLiveHallFragment().getView();
		assertEquals("小鹿", ((TextView) hall.findViewById(R.id.tv_live_name)).getText().toString());
		// the viewer who entered is the room's one member
		assertEquals("1在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
		// the header's strip is of the viewers: not the anchor, who has her own avatar
		final RecyclerView strip = (RecyclerView) hall.findViewById(R.id.hlv_group_member);
		waitFor(() -> strip.getAdapter().getItemCount() > 0);
		for (Anchor member : ((ImGroupMemberAdapter) strip.getAdapter()).getList()) {
			assertNotEquals("u1001", member.uid);
		}
		// a viewer who does not follow the anchor is asked to in the hall
		final ChatMsgInfo notice = lastHallMsg(activity);
		assertEquals(ImExtUserInfo.NOTICE, notice.getIMUserInfo().type);

		// another viewer of the room speaks in its group
		laoZhouSaysInC5001("good evening");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("good evening", ((TIMTextElem) lastHallMsg(activity).getElem()).getText());
		// the speaker's avatar on their line opens their card
		ListView lines = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		Tap.on(lines.getChildAt(lines.getCount() - 1 - lines.getFirstVisiblePosition()).findViewById(R.id.cir_user_avatar));
		final Intent[] card = new Intent[1];
		waitFor(() -> (card[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("u1002", ((Anchor) card[0].getSerializableExtra("extra_anchor")).uid);

		// the anchor's avatar in the header opens the anchor's card
		Tap.on(hall.findViewById(R.id.iv_login_icon));
		waitFor(() -> (card[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("u1001", ((Anchor) card[0].getSerializableExtra("extra_anchor")).uid);
		// followed from the header: its 关注 button and the notice go, its count takes the new fan
		String fans = ((TextView) hall.findViewById(R.id.tv_live_focus)).getText().toString();
		hall.findViewById(R.id.tv_live_follow).performClick();
		waitFor(() -> hall.findViewById(R.id.tv_live_follow).getVisibility() == View.GONE);
		assertEquals(View.GONE, hall.findViewById(R.id.tv_live_follow).getVisibility());
		waitFor(() -> !fans.equals(((TextView) hall.findViewById(R.id.tv_live_focus)).getText().toString()));
		assertEquals(Integer.parseInt(fans.replace("关注", "")) + 1 + "关注", ((TextView) hall.findViewById(R.id.tv_live_focus)).getText().toString());
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			assertNotSame(notice, lines.getAdapter().getItem(i));
		}
		// given up on the anchor's card: the header's button and count follow
		Tap.on(hall.findViewById(R.id.iv_login_icon));
		waitFor(() -> (card[0] = shadowOf(activity).getNextStartedActivity()) != null);
		LivePortraitActivity portrait = Robolectric.buildActivity(LivePortraitActivity.class, card[0]).setup().get();
		String count = ((TextView) portrait.findViewById(R.id.tv_portrait_count)).getText().toString();
		portrait.findViewById(R.id.tv_portrait_attend).performClick();
		waitFor(() -> hall.findViewById(R.id.tv_live_follow).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, hall.findViewById(R.id.tv_live_follow).getVisibility());
		assertEquals(fans, ((TextView) hall.findViewById(R.id.tv_live_focus)).getText().toString());
		// and the card's own 粉丝
		int had = Integer.parseInt(count.substring(count.indexOf("粉丝 ") + 3));
		assertEquals(count.replace("粉丝 " + had, "粉丝 " + (had - 1)), ((TextView) portrait.findViewById(R.id.tv_portrait_count)).getText().toString());

		// the members panel from the online count: the phone's back closes it, without the leave question
		Tap.on(hall.findViewById(R.id.tv_online_count));
		assertTrue(activity.getLiveHallFragment().isOnlineTopShown());
		// its 观看 tab, chosen again, lists who came in while 蛙钻榜 was shown
		final ListView watchers = (ListView) activity.findViewById(R.id.online_member_listview);
		waitFor(() -> watchers.getAdapter() != null && rows(watchers) == 1);
		Tap.on(activity.findViewById(R.id.top_wadiamond));
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/info.json?lsid=l5001&isEnterLive=true&uid=u1002").openStream().close();
		Tap.on(activity.findViewById(R.id.online_member_count));
		waitFor(() -> rows(watchers) == 2);
		assertEquals(2, rows(watchers));
		assertEquals("2在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
		// 老周 leaves (his room quits the group): the hall is told the count left
		TIMManager.getInstance().login("u1002", null, noop());
		TIMGroupManager.getInstance().quitGroup("c5001", noop());
		TIMManager.getInstance().login("u1003", null, noop());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
		int over = activity.getLiveContainer().getChildCount();
		activity.onBackPressed();
		assertFalse(activity.getLiveHallFragment().isOnlineTopShown());
		assertEquals(over, activity.getLiveContainer().getChildCount());
	}

	/** A list's rows of data, without its header and footer */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The online count is of the viewers in the room: not its anchor, nor a viewer who left */
	@Test
	public void theOnlineCountLeavesOutTheAnchorAndWhoLeft() throws Exception {
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		room("l5001", true);
		SignIn.as("u1003");
		ImLoginManager.getInstance().loginIm("u1003", "");
		room("l5001", false).pause().stop().destroy();
		theNextViewerSeesOneOnline();
	}

	/** Another viewer (u1004) enters l5001 and sees one viewer online */
	private static void theNextViewerSeesOneOnline() throws Exception {
		SignIn.as("u1004");
		ImLoginManager.getInstance().loginIm("u1004", "");
		View hall = open("l5001", false).getLiveHallFragment().getView();
		assertEquals("1在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
	}

	/** A viewer who left before the chat group's join answered (a slow network) quits the group, and is not counted */
	@Test
	public void aViewerWhoLeftBeforeTheGroupJoinAnsweredIsNotCounted() throws Exception {
		// the room's info, and with it the join, comes after the page is up
		com.belvilor.android.general_video.ui.PlayActivityTest.answerLate(mServer, "live/info.json");
		ActivityController<AvLiveActivity> left = Robolectric.buildActivity(AvLiveActivity.class, roomIntent("l5001", false)).setup();
		// the room has its info and asked to join; the IM server's answer still waits in the main thread's queue
		for (int i = 0; i < 1000 && !"c5001".equals(left.get().getLive().chatroomId); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		left.get().finish();
		left.pause().stop().destroy();
		// the join's answer reaches the room left
		shadowOf(Looper.getMainLooper()).idle();
		theNextViewerSeesOneOnline();
	}

	/** Back in a room left before its join answered (a slow IM network): the late answer leaves the viewer in the open room's group */
	@Test
	public void aRoomReenteredBeforeTheLeftOnesJoinAnsweredKeepsItsGroup() throws Exception {
		ReflectionHelpers.setStaticField(TIMManager.class, "sHandler", new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis + 3000);
			}
		});
		try {
			ActivityController<AvLiveActivity> left = Robolectric.buildActivity(AvLiveActivity.class, roomIntent("l5001", false)).setup();
			waitFor(() -> "c5001".equals(left.get().getLive().chatroomId));
			left.get().finish();
			left.pause().stop().destroy();
			AvLiveActivity back = Robolectric.buildActivity(AvLiveActivity.class, roomIntent("l5001", false)).setup().get();
			waitFor(() -> "c5001".equals(back.getLive().chatroomId));
			// both joins answer
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
			assertFalse(back.isForbidden(false));
			assertTrue(TIMGroupManager.getInstance().getMembers("c5001").contains("u1003"));
		} finally {
			ReflectionHelpers.setStaticField(TIMManager.class, "sHandler", null);
		}
	}

	@Test
	public void chatLineSentFromTheInputShowsInTheHall() throws Exception {
		final AvLiveActivity activity = open("l5001", false);
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		EditText input = (EditText) activity.getLiveContainer().findViewById(R.id.et_live_chat);
		View send = activity.getLiveContainer().findViewById(R.id.btn_live_chat_send);
		// the keyboard up: the page's content is handed the window's insets (the status bar above, the keys below)
		// and the input stands above the keys
		View content = activity.findViewById(android.R.id.content);
		int keys = content.getHeight() / 2;
		content.dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
				.setSystemWindowInsets(android.graphics.Insets.of(0, 24, 0, keys)).build());
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		input.getLocationInWindow(at);
		assertTrue(at[1] + input.getHeight() <= content.getHeight() - keys);

		send.performClick();
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());

		input.setText("主播好");
		// tapped twice before the message is out: sent once
		send.performClick();
		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView hall = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		int said = 0;
		for (int i = 0; i < hall.getAdapter().getCount(); i++) {
			ChatMsgInfo line = (ChatMsgInfo) hall.getAdapter().getItem(i);
			if (line.getElem() instanceof TIMTextElem && "主播好".equals(((TIMTextElem) line.getElem()).getText())) {
				said++;
			}
		}
		assertEquals(1, said);
		ChatMsgInfo sent = lastHallMsg(activity);
		assertEquals("主播好", ((TIMTextElem) sent.getElem()).getText());
		assertEquals("阿强", sent.getIMUserInfo().nickName);
		assertEquals("", input.getText().toString());
		// a sensitive word does not go out (the list the start loads)
		SensitiveWordManager.getInstance().getSensitiveWords();
		waitFor(() -> !SensitiveWordManager.keywordList.isEmpty());
		input.setText("找代练");
		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("加油", ((TIMTextElem) lastHallMsg(activity).getElem()).getText());
	}

	/** A viewer's line tapped in the hall is answered: the input opens with @their name, and the reply goes out to the group's hall. */
	@Test
	public void aLineInTheHallIsRepliedToByName() throws Exception {
		final AvLiveActivity activity = open("l5001", false);
		laoZhouSaysInC5001("good evening");
		shadowOf(Looper.getMainLooper()).idle();
		ListView lines = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		lines.getChildAt(lines.getCount() - 1 - lines.getFirstVisiblePosition()).findViewById(R.id.tv_hall_msg).performClick();
		EditText input = (EditText) activity.getLiveContainer().findViewById(R.id.et_live_chat);
		assertEquals("@老周 ", input.getText().toString());
		input.append("晚上好");
		activity.getLiveContainer().findViewById(R.id.btn_live_chat_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("@老周 晚上好", ((TIMTextElem) lastHallMsg(activity).getElem()).getText());
		assertEquals("阿强", lastHallMsg(activity).getIMUserInfo().nickName);
	}

	/** A live with a pull stream plays it through the pull player (the ijk stand-in), not the AV room. */
	@Test
	public void roomWithAPullStreamPlaysItThroughThePullPlayer() throws Exception {
		final AvLiveActivity activity = open("l5002", false);
		final WqPullLiveView pull = (WqPullLiveView) activity.findViewById(R.id.v_pull_live_view);
		waitFor(pull::isPlaying);
		assertTrue(pull.isPlaying());
		assertNull(WaquApplication.getInstance().getQavsdkControl().getAVContext().getRoom());
		// the stream broken for good (its retries spent): the network coming back starts it again
		ReflectionHelpers.setField(ReflectionHelpers.getField(activity, "mLiveControl"), "mPullErrored", true);
		pull.stopPlayback();
		assertFalse(pull.isPlaying());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(pull::isPlaying);
		assertTrue(pull.isPlaying());
	}

	@Test
	public void guestWhoIsNotInTheGroupCannotSpeak() throws Exception {
		ImLoginManager.getInstance().logoutIm();
		final AvLiveActivity activity = open("l5001", false);
		waitFor(() -> activity.getLive().anchor != null);
		activity.getLiveInputHelper().showLiveChatInputView();
		((EditText) activity.getLiveContainer().findViewById(R.id.et_live_chat)).setText("你好");
		activity.getLiveContainer().findViewById(R.id.btn_live_chat_send).performClick();
		assertEquals("登录后才能发言", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void endedRoomGoesToTheClosePage() throws Exception {
		AvLiveActivity activity = open("l5003", false);
		assertTrue(activity.isFinishing());
		Intent closeIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveCloseActivity.class.getName(), closeIntent.getComponent().getClassName());
		assertTrue(activity.isForbidden(false));
		// the close page says so at its top, recommends rooms on air; a tap enters one
		final LiveCloseActivity close = Robolectric.buildActivity(LiveCloseActivity.class, closeIntent).setup().get();
		TextView title = (TextView) close.findViewById(R.id.title);
		assertEquals("直播已结束", title.getText().toString());
		assertEquals(0, ((android.view.ViewGroup) title.getParent()).indexOfChild(title));
		final android.widget.GridView recommended = (android.widget.GridView) close.findViewById(R.id.recommond_view);
		waitFor(() -> recommended.getAdapter().getCount() > 0);
		recommended.performItemClick(recommended.getAdapter().getView(0, null, recommended), 0, 0);
		Live next = (Live) shadowOf(close).getNextStartedActivity().getSerializableExtra(AvLiveActivity.EXTRA_LIVE);
		assertEquals(100, next.liveStatus);
		assertTrue(close.isFinishing());
	}

	/** A viewer the anchor kicked out is told why the room does not let them in. */
	@Test
	public void kickedViewerIsToldWhyTheRoomCloses() throws Exception {
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/kick.json?lsid=l5001&uid=u1001&fanId=u1003").openStream().close();
		AvLiveActivity activity = open("l5001", false);
		assertTrue(activity.isFinishing());
		assertEquals("你已被主播踢出直播间", ShadowToast.getTextOfLatestToast());
	}

	/** A viewer's close or Back asks in the room (LiveExitView): cancel or a tap beside the prompt stays, exit leaves. */
	@Test
	public void viewerLeavesThroughTheExitPrompt() throws Exception {
		AvLiveActivity activity = open("l5001", false);
		View close = activity.getLiveHallFragment().getView().findViewById(R.id.imgbtn_close_room);
		Tap.on(close);
		assertEquals("确定退出直播间吗?", ((TextView) activity.getLiveContainer().findViewById(R.id.tv_msg)).getText().toString());
		Tap.on(activity.getLiveContainer().findViewById(R.id.btn_cancel));
		waitFor(() -> activity.getLiveContainer().findViewById(R.id.tv_msg) == null);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// beside the prompt, over the hall's online count
		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.tv_online_count));
		assertNull(activity.getLiveContainer().findViewById(R.id.tv_msg));
		activity.onBackPressed();
		Tap.on(activity.getLiveContainer().findViewById(R.id.btn_sure));
		assertTrue(activity.isFinishing());
	}

	/** An anchor who goes from their room into another and comes back still ends their live from the close button. */
	@Test
	public void anchorBackFromAnotherRoomStillEndsTheLive() throws Exception {
		SignIn.as("u1001");
		Live own = new Live();
		own.lsid = "l5001";
		ActivityController<AvLiveActivity> ownRoom = Robolectric.buildActivity(AvLiveActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AvLiveActivity.class).putExtra(AvLiveActivity.EXTRA_LIVE, own).putExtra(AvLiveActivity.EXTRA_IS_CREATER, true)).setup();
		open("l5002", false);
		ownRoom.pause().resume();
		Tap.on(ownRoom.get().getLiveHallFragment().getView().findViewById(R.id.imgbtn_close_room));
		View question = ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message);
		assertEquals("确定结束直播吗?", ((TextView) question).getText().toString());
		// the question comes before its answers
		assertEquals(0, ((android.view.ViewGroup) question.getParent()).indexOfChild(question));
	}

	/** The anchor's close button, 结束 answered: the server ends the live, and the room goes to the anchor's end page with it. */
	@Test
	public void anchorEndsTheLiveFromTheCloseButton() throws Exception {
		SignIn.as("u1001");
		final AvLiveActivity room = open("l5001", true);
		Tap.on(room.getLiveHallFragment().getView().findViewById(R.id.imgbtn_close_room));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
		final Intent[] end = new Intent[1];
		waitFor(() -> (end[0] = shadowOf(room).getNextStartedActivity()) != null);
		assertEquals(AvLiveCloseActivity.class.getName(), end[0].getComponent().getClassName());
		assertEquals(300, ((Live) end[0].getSerializableExtra(AvLiveCloseActivity.LIVE)).liveStatus);
		assertTrue(room.isFinishing());
	}

	/** The anchor's card from the room's header: 举报, a reason picked: the server takes the report of the anchor. */
	@Test
	public void aViewerReportsTheAnchorFromTheCard() throws Exception {
		LivePortraitActivity portrait = anchorCard(open("l5001", false));
		portrait.findViewById(R.id.tv_portrait_report).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
	}

	/** The anchor's card opened from the room's header */
	private static LivePortraitActivity anchorCard(AvLiveActivity activity) throws Exception {
		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.iv_login_icon));
		final Intent[] card = new Intent[1];
		waitFor(() -> (card[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(LivePortraitActivity.class, card[0]).setup().get();
	}

	/** The card's 主页, then her 直播中: the room already open is not opened a second time over it */
	@Test
	public void theAnchorsPageDoesNotOpenHerRoomASecondTime() throws Exception {
		LivePortraitActivity portrait = anchorCard(open("l5001", false));
		Tap.on(portrait.findViewById(R.id.tv_portrait_home));
		PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(portrait).getNextStartedActivity()).setup().get();
		waitFor(() -> page.findViewById(R.id.tv_live_flag) != null && page.findViewById(R.id.tv_live_flag).isShown());
		View row = page.findViewById(R.id.tv_live_flag);
		while (!(row instanceof PersonalStartLevelView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("你正在观看直播", ShadowToast.getTextOfLatestToast());
	}

	/** The first row of a member list (popup or kick list) once it has loaded. */
	private static View firstMember(android.app.Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.online_member_listview);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The anchor opens the members from the online count, a viewer's card from their row, kicks them for ever, finds them in the kick lists and lets them in again. */
	@Test
	public void anchorKicksAMemberFromTheMembersPopup() throws Exception {
		// the viewer's room is on another phone: the group's messages reach the anchor's room
		TIMManager.getInstance().removeMessageListener(open("l5001", false));
		SignIn.as("u1001");
		final AvLiveActivity room = open("l5001", true);
		Tap.on(room.getLiveHallFragment().getView().findViewById(R.id.tv_online_count));
		shadowOf(Looper.getMainLooper()).idle();
		View row = firstMember(room);
		assertEquals(View.VISIBLE, room.findViewById(R.id.kick_member_list).getVisibility());
		assertEquals("阿青", ((TextView) row.findViewById(R.id.member_name)).getText().toString());
		Tap.on(row.findViewById(R.id.portrait));
		final Intent[] card = new Intent[1];
		waitFor(() -> (card[0] = shadowOf(room).getNextStartedActivity()) != null);
		LivePortraitActivity portrait = Robolectric.buildActivity(LivePortraitActivity.class, card[0]).setup().get();
		portrait.findViewById(R.id.tv_portrait_kick).performClick();
		android.app.Dialog kick = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Tap.on(kick.findViewById(R.id.kick_member_forever));
		kick.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "踢人成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("踢人成功", ShadowToast.getTextOfLatestToast());
		// the hall is told that no one is left
		final View online = room.getLiveHallFragment().getView().findViewById(R.id.tv_online_count);
		waitFor(() -> online.getVisibility() == View.GONE);
		assertEquals(View.GONE, online.getVisibility());

		Tap.on(room.findViewById(R.id.kick_member_list));
		ActivityController<?> kickList = Robolectric.buildActivity(com.belvilor.android.general_video.live.selfmedia.activity.LiveKickMemberActivity.class,
				shadowOf(room).getNextStartedActivity()).setup();
		// rebuilt by the system (turned), the page shows its one list
		kickList.recreate();
		assertEquals(1, ((android.view.ViewGroup) kickList.get().findViewById(R.id.layer_fragment)).getChildCount());
		assertEquals("踢人名单", ReflectionHelpers.<com.belvilor.android.general_video.ui.extendviews.BaseTitleBar>getField(kickList.get(), "mTitleBar").mTitleContent.getText().toString());
		row = firstMember(kickList.get());
		assertEquals("阿青", ((TextView) row.findViewById(R.id.member_name)).getText().toString());
		// not let in from this live's list: the kick is for ever
		Tap.on(row.findViewById(R.id.attention));
		waitFor(() -> "该用户已被永久封禁, 请在永久封禁列表解禁".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该用户已被永久封禁, 请在永久封禁列表解禁", ShadowToast.getTextOfLatestToast());
		// banned for ever, they stand in the forbidden list too, and are let in again from there
		Tap.on(room.findViewById(R.id.forbid_list));
		row = firstMember(Robolectric.buildActivity(com.belvilor.android.general_video.live.selfmedia.activity.LiveForbidUserActivity.class,
				shadowOf(room).getNextStartedActivity()).setup().get());
		Tap.on(row.findViewById(R.id.attention));
		waitFor(() -> "解禁成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("解禁成功", ShadowToast.getTextOfLatestToast());
		// let in again, they stand in no list: the kick list opens empty
		Tap.on(room.findViewById(R.id.kick_member_list));
		final LoadStatusView none = (LoadStatusView) Robolectric.buildActivity(com.belvilor.android.general_video.live.selfmedia.activity.LiveKickMemberActivity.class,
				shadowOf(room).getNextStartedActivity()).setup().get().findViewById(R.id.lsv_status);
		waitFor(() -> none.status == 1);
		assertEquals(1, none.status);
	}

	static TIMCallBack noop() {
		return new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		};
	}

	/** Another viewer, 老周 (u1002), says line in the room's group c5001; this device is u1003's again after. */
	private static void laoZhouSaysInC5001(String line) {
		TIMManager.getInstance().login("u1002", null, noop());
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", noop());
		TIMMessage msg = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText(line);
		msg.addElement(text);
		TIMCustomElem speaker = new TIMCustomElem();
		speaker.setData("{\"uid\":\"u1002\",\"nickName\":\"老周\"}".getBytes());
		msg.addElement(speaker);
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001").sendMessage(msg, noopSent());
		TIMManager.getInstance().login("u1003", null, noop());
	}

	/** A message's send, its answer not awaited */
	public static TIMValueCallBack<TIMMessage> noopSent() {
		return new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(TIMMessage m) {
			}
		};
	}

	/** An ended room's close page: 关注主播 follows its anchor (the server keeps it: the next close page offers it no more); 返回首页 leaves it */
	@Test
	public void theClosePageFollowsTheAnchorAndGoesHome() throws Exception {
		final LiveCloseActivity close = Robolectric.buildActivity(LiveCloseActivity.class, shadowOf(open("l5003", false)).getNextStartedActivity()).setup().get();
		final TextView follow = (TextView) close.findViewById(R.id.live_attention_anchor);
		assertEquals("关注主播", follow.getText().toString());
		Tap.on(follow);
		waitFor(() -> close.getString(R.string.app_btn_attended).equals(follow.getText().toString()));
		assertEquals(close.getString(R.string.app_btn_attended), follow.getText().toString());
		LiveCloseActivity next = Robolectric.buildActivity(LiveCloseActivity.class, shadowOf(open("l5003", false)).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.live_attention_anchor).getVisibility());
		Tap.on(close.findViewById(R.id.live_return_home));
		assertTrue(close.isFinishing());
	}
}
