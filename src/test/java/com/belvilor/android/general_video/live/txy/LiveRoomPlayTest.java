package com.belvilor.android.general_video.live.txy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.im.view.LiveMsgConversationView;
import com.belvilor.android.general_video.live.model.SeatMember;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.live.txy.view.LiveAnchorTaskView;
import com.belvilor.android.general_video.live.txy.view.LiveDiamondView;
import com.belvilor.android.general_video.live.txy.view.LiveGuardView;
import com.belvilor.android.general_video.live.txy.view.LivePayTurnView;
import com.belvilor.android.general_video.live.txy.view.LiveSetShowLoveView;
import com.belvilor.android.general_video.live.view.LiveSwitchBeautyView;
import com.belvilor.android.general_video.ui.widget.LivePkPreparedDialog;
import com.belvilor.android.general_video.ui.widget.LivePkResultDialog;
import com.belvilor.android.general_video.ui.widget.LivePkSignDialog;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.stubs.ApiServer;

import java.time.Duration;
import java.util.List;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room's extras as a viewer and its anchor reach them: the seat, the anchor's menu, show-love.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomPlayTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		AvLiveActivityTest.leaveRooms();
		mServer.stop();
	}

	/** Signs uid in with the balance that a user sync would give. */
	private static void signIn(String uid, String nickName, int payWadiamond) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		user.nickName = nickName;
		user.payWadiamond = payWadiamond;
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm(uid, "");
	}

	private static SeatMember seat(AvLiveActivity activity) {
		return activity.getLiveOnMicHelper().getSeatMember("single");
	}

	private static void tapSeat(AvLiveActivity activity) {
		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.rlayout_single_seat));
	}

	@Test
	public void viewerTakesTheSeatAndLeavesIt() throws Exception {
		// 阿青 has given 2 of her 12 蛙钻: the seat takes the rest
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/donate_diamond.json?lsid=l5001&uid=u1003&num=2").openStream().close();
		signIn("u1003", "阿青", 10);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> activity.getLiveOnMicHelper().isMicOpen());
		assertEquals("u1003", seat(activity).uid);
		assertEquals(10, seat(activity).currentWadiamond);
		// the room's balance is the wallet's, all spent
		AvLiveActivityTest.waitFor(() -> activity.getUserInfo().payWadiamond == 0);
		assertEquals(0, activity.getUserInfo().payWadiamond);

		// on the seat, the sitter shows a face from the server's list on it
		activity.getLiveFaceHelper().showFaceBoardView("single");
		final GridView faces = (GridView) activity.getLiveContainer().findViewById(R.id.gv_diamond);
		AvLiveActivityTest.waitFor(() -> faces.getAdapter().getCount() > 0);
		assertEquals(2, faces.getAdapter().getCount());
		faces.getAdapter().getView(0, null, faces).performClick();
		assertEquals(View.VISIBLE, activity.getLiveHallFragment().getView().findViewById(R.id.gif_single_face).getVisibility());

		// a tap beside the faces closes the board; on the seat, a tap takes the viewer off it, for nothing
		Tap.on(activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1));
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> seat(activity).uid.isEmpty());
		assertEquals("", seat(activity).uid);
		assertFalse(activity.getLiveOnMicHelper().isMicOpen());
	}

	@Test
	public void aViewerEnteringSeesWhoSitsOnTheSeat() throws Exception {
		signIn("u1002", "老周", 30);
		ActivityController<AvLiveActivity> firstRoom = AvLiveActivityTest.room("l5001", false);
		final AvLiveActivity first = firstRoom.get();
		tapSeat(first);
		AvLiveActivityTest.waitFor(() -> seat(first) != null);

		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		AvLiveActivityTest.waitFor(() -> seat(activity) != null);
		assertEquals("u1002", seat(activity).uid);
		// the speaking ripple round the sitter shows: a ring that draws
		View ripple = activity.getLiveHallFragment().getView().findViewById(R.id.rip_anim_single_on_line);
		assertEquals(View.VISIBLE, ripple.getVisibility());
		assertNotNull(ripple.getBackground());

		// the sitter (on the first phone) leaves the room: the next to enter finds the seat free
		signIn("u1002", "老周", 30);
		leaveAndFindOnTheSeat(firstRoom, false, "");
	}

	/** The sitter's room left on its phone (and, when comeBack, entered again at once; its answers given time to come): the next viewer to enter finds sitter on the seat ("" for none) */
	private static void leaveAndFindOnTheSeat(ActivityController<AvLiveActivity> room, boolean comeBack, String sitter) throws Exception {
		room.pause().stop().destroy();
		if (comeBack) {
			AvLiveActivityTest.open("l5001", false);
		}
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		signIn("u1003", "阿青", 12);
		final AvLiveActivity next = AvLiveActivityTest.open("l5001", false);
		AvLiveActivityTest.waitFor(() -> seat(next) != null);
		assertEquals(sitter, seat(next).uid);
	}

	/** 老周 taps the free seat and leaves the room before the seat's answer (a slow network) */
	private ActivityController<AvLiveActivity> tapTheSeatAndLeaveBeforeItsAnswer() throws Exception {
		signIn("u1002", "老周", 30);
		ActivityController<AvLiveActivity> room = AvLiveActivityTest.room("l5001", false);
		AvLiveActivityTest.waitFor(() -> seat(room.get()) != null);
		com.belvilor.android.general_video.ui.PlayActivityTest.answerLate(mServer, "mic/on.json");
		tapSeat(room.get());
		room.get().finish();
		return room;
	}

	/** The seat answered after its viewer left: the seat is given back, the next to enter finds it free */
	@Test
	public void aSeatAnsweredAfterTheViewerLeftIsGivenBack() throws Exception {
		leaveAndFindOnTheSeat(tapTheSeatAndLeaveBeforeItsAnswer(), false, "");
	}

	/** The seat answered after its viewer left and entered again: the viewer back in the room keeps it */
	@Test
	public void aSeatAnsweredAfterTheViewerCameBackIsKept() throws Exception {
		leaveAndFindOnTheSeat(tapTheSeatAndLeaveBeforeItsAnswer(), true, "u1002");
	}

	/** Back in the room on the seat that took the last of his 蛙钻, the viewer leaves it for nothing */
	@Test
	public void aViewerBackOnTheSeatWithNoDiamondsLeavesIt() throws Exception {
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/donate_diamond.json?lsid=l5001&uid=u1002&num=20").openStream().close();
		tapTheSeatAndLeaveBeforeItsAnswer().pause().stop().destroy();
		final AvLiveActivity back = AvLiveActivityTest.open("l5001", false);
		AvLiveActivityTest.waitFor(() -> seat(back) != null && "u1002".equals(seat(back).uid));
		back.updateMyProperty();
		AvLiveActivityTest.waitFor(() -> back.getUserInfo().payWadiamond == 0);
		tapSeat(back);
		// (the seat's member may be unset a moment while the seat changes)
		AvLiveActivityTest.waitFor(() -> seat(back) != null && seat(back).uid.isEmpty());
		assertEquals("", seat(back).uid);
	}

	/** Outbid, the sitter is told and its mic closes. */
	@Test
	public void anOutbidSitterIsToldAndItsMicCloses() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> activity.getLiveOnMicHelper().isMicOpen());
		otherTakesTheSeat("u1002", 11);
		AvLiveActivityTest.waitFor(() -> ShadowToast.showedToast("老周抢走了你的麦位"));
		assertTrue(ShadowToast.showedToast("老周抢走了你的麦位"));
		assertFalse(activity.getLiveOnMicHelper().isMicOpen());
		// its AV room takes back the right to speak, as a leave of the seat does
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(170L, (long) ReflectionHelpers.getField(WaquApplication.getInstance().getQavsdkControl().getAVContext().getRoom(), "mAuthority"));
	}

	/** A bid that gets no answer says it failed; one that the server refuses (the live closed meanwhile) shows why; neither costs anything. */
	@Test
	public void aRefusedOrUnansweredBidShowsWhyAndCostsNothing() throws Exception {
		final AvLiveActivity activity = tapTheSeatThatAnotherTook();
		Dialog bid = ShadowDialog.getLatestDialog();
		mServer.stop();
		bid.findViewById(R.id.tv_grap_true).performClick();
		// a higher price and 抢麦 again while the first bid waits: nothing is sent
		bid.findViewById(R.id.iv_plus).performClick();
		bid.findViewById(R.id.tv_grap_true).performClick();
		AvLiveActivityTest.waitFor(() -> ShadowToast.showedToast("抢麦失败,请稍后重试"));
		assertEquals("抢麦失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(30, activity.getUserInfo().payWadiamond);

		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/close.json?uid=u1001&lsid=l5001").openStream().close();
		bid.findViewById(R.id.tv_grap_true).performClick();
		AvLiveActivityTest.waitFor(() -> ShadowToast.showedToast("直播已结束"));
		assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
		AvLiveActivityTest.waitFor(() -> activity.getUserInfo().payWadiamond == 30);
		assertEquals(30, activity.getUserInfo().payWadiamond);
	}

	@Test
	public void aSeatAlreadyTakenShowsItsMessageAndCostsNothing() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		// taken by another phone the moment before the tap, before its message reaches the room
		otherTakesTheSeat("u1002", 10);
		activity.getLiveHallFragment().getView().findViewById(R.id.rlayout_single_seat).performClick();
		AvLiveActivityTest.waitFor(() -> "该麦位已被老周占用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该麦位已被老周占用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.getLiveOnMicHelper().isMicOpen());
		assertEquals(12, activity.getUserInfo().payWadiamond);
	}

	/** 老周 (30 蛙钻) in l5001 taps the seat that 阿青's phone took for 10: the bid opens. */
	private AvLiveActivity tapTheSeatThatAnotherTook() throws Exception {
		signIn("u1002", "老周", 30);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		otherTakesTheSeat("u1003", 10);
		AvLiveActivityTest.waitFor(() -> seat(activity) != null);
		tapSeat(activity);
		return activity;
	}

	/** Another viewer's phone takes the seat of l5001 for wadiamond. */
	private void otherTakesTheSeat(String uid, int wadiamond) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/mic/on.json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("uid=" + uid + "&lsid=l5001&sitType=single&wadiamond=" + wadiamond).getBytes());
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void anchorBansTheSitterOfTheSeat() throws Exception {
		// the anchor has no 蛙钻 (a ban spends none)
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", true);
		otherTakesTheSeat("u1003", 10);
		AvLiveActivityTest.waitFor(() -> seat(activity) != null);
		assertEquals("u1003", seat(activity).uid);
		// the group's message names the sitter's picture at this server
		assertTrue(seat(activity).picAddress.startsWith("http://127.0.0.1:" + mServer.getPort() + "/"));
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> "已禁麦".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(seat(activity).isForbid);
		assertEquals(View.VISIBLE, activity.getLiveHallFragment().getView().findViewById(R.id.iv_single_forbid).getVisibility());
		// a second tap lets the sitter speak again
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> "已解除禁麦".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(seat(activity).isForbid);
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> "已禁麦".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(seat(activity).isForbid);

		// the sitter's face reaches the room through the group
		imServerSends("c5001", ImExtUserInfo.FACE_EMOJ, "{\"sitType\":\"single\",\"gif\":\"http://127.0.0.1/img/f1.gif\",\"times\":1}");
		AvLiveActivityTest.waitFor(() -> activity.getLiveHallFragment().getView().findViewById(R.id.gif_single_face).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.getLiveHallFragment().getView().findViewById(R.id.gif_single_face).getVisibility());
	}

	@Test
	public void viewerOutbidsTheSitterOfTheSeat() throws Exception {
		final AvLiveActivity activity = tapTheSeatThatAnotherTook();
		Dialog bid = ShadowDialog.getLatestDialog();
		EditText price = (EditText) bid.findViewById(R.id.tv_cost_wadiamond_count);
		// the least bid is one more than the sitter paid
		assertEquals("11", price.getText().toString());
		// a price: the number keys
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, price.getInputType());
		Tap.on(bid.findViewById(R.id.iv_minus));
		assertEquals("不能更低啦", ShadowToast.getTextOfLatestToast());
		bid.findViewById(R.id.tv_grap_true).performClick();
		AvLiveActivityTest.waitFor(() -> "抢麦成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("u1002", seat(activity).uid);
		assertEquals(11, seat(activity).currentWadiamond);

		// left and taken again: a free seat costs its price again
		shadowOf(Looper.getMainLooper()).idle();
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> seat(activity).uid.isEmpty());
		tapSeat(activity);
		AvLiveActivityTest.waitFor(() -> "u1002".equals(seat(activity).uid) && seat(activity).currentWadiamond == 10);
		assertEquals(10, seat(activity).currentWadiamond);
	}

	@Test
	public void anchorsMenuSwitchesTheModeAndOpensBeautyMicAndShowLovePrice() throws Exception {
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", true);
		AvLiveActivityTest.waitFor(() -> activity.getLive().anchor != null);
		View hall = activity.getLiveHallFragment().getView();
		assertFalse(activity.getLive().receiveWacoin);

		hall.findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_change_live_menu));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AvLiveActivityTest.waitFor(() -> activity.getLive().receiveWacoin);
		assertTrue(activity.getLive().receiveWacoin);
		ChatMsgInfo last = (ChatMsgInfo) activity.getLiveHallFragment().getLiveHallChatView().getListView().getAdapter()
				.getItem(activity.getLiveHallFragment().getLiveHallChatView().getListView().getAdapter().getCount() - 1);
		assertEquals("主播切换为普通直播", last.getIMUserInfo().data);
		// a viewer's 蛙钻 meanwhile; back in 蛙钻直播, the hall counts the room's 蛙钻
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/donate_diamond.json?lsid=l5001&uid=u1003&num=5").openStream().close();
		hall.findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_change_live_menu));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AvLiveActivityTest.waitFor(() -> !activity.getLive().receiveWacoin);
		assertEquals("5", ((TextView) hall.findViewById(R.id.tv_live_wacoin)).getText().toString());

		hall.findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_mic_menu));
		assertEquals("麦位上还没有人", ShadowToast.getTextOfLatestToast());

		hall.findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_beaut_menu));
		assertTrue(activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1) instanceof LiveSwitchBeautyView);

		hall.findViewById(R.id.tv_hall_menu).performClick();
		assertEquals("表白", ((TextView) activity.getLiveContainer().findViewById(R.id.tv_rist_menu)).getText().toString());
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_rist_menu));
		View setLove = activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1);
		assertTrue(setLove instanceof LiveSetShowLoveView);
		((EditText) setLove.findViewById(R.id.tv_min_wadiamond_count)).setText("49");
		Tap.on(setLove.findViewById(R.id.img_plus));
		assertEquals("50", ((EditText) setLove.findViewById(R.id.tv_min_wadiamond_count)).getText().toString());
		Tap.on(setLove.findViewById(R.id.tv_set_love));
		AvLiveActivityTest.waitFor(() -> setLove.getVisibility() == View.GONE);
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
		// opened again, the phone's back closes it, not the live
		hall.findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_rist_menu));
		assertEquals(View.VISIBLE, setLove.getVisibility());
		Dialog before = ShadowDialog.getLatestDialog();
		activity.onBackPressed();
		assertEquals(View.GONE, setLove.getVisibility());
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	/** The anchor's switch reaches a viewer's room through the group: it takes the new mode. */
	@Test
	public void aViewerTakesTheModeTheAnchorSwitchesTo() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity viewer = AvLiveActivityTest.open("l5001", false);
		TIMManager.getInstance().removeMessageListener(viewer);
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity anchor = AvLiveActivityTest.open("l5001", true);
		AvLiveActivityTest.waitFor(() -> anchor.getLive().anchor != null);
		anchor.getLiveHallFragment().getView().findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(anchor.getLiveContainer().findViewById(R.id.tv_change_live_menu));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AvLiveActivityTest.waitFor(() -> anchor.getLive().receiveWacoin);
		assertFalse(viewer.getLive().receiveWacoin);

		lastGroupMsgTo("u1003", viewer);
		assertTrue(viewer.getLive().receiveWacoin);
	}

	/** The IM's copy of c5001's last message for uid, handed to uid's room (the IM stand-in has one user signed in at a time). */
	private static void lastGroupMsgTo(String uid, final AvLiveActivity room) {
		TIMManager.getInstance().login(uid, null, AvLiveActivityTest.noop());
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001").getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				room.onNewMessages(msgs);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The menu's 消息 opens the anchor's conversations over the room; a tapped one chats in the room, and goes back to the list. */
	@Test
	public void anchorsMenuMessagesOpenTheConversationsAndTheirChatInTheRoom() throws Exception {
		signIn("u1003", "阿青", 0);
		TIMMessage hello = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("主播好");
		hello.addElement(text);
		hello.addElement(new ImExtUserInfo().getCustomExtElem());
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u1001").sendMessage(hello, AvLiveActivityTest.noopSent());
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", true);
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_menu).performClick();
		Tap.on(activity.getLiveContainer().findViewById(R.id.tv_message_menu));
		final LiveMsgConversationView messages = (LiveMsgConversationView) activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1);
		try {
			final ListView conversations = (ListView) messages.getChildAt(0).findViewById(R.id.home_list);
			AvLiveActivityTest.waitFor(() -> row(conversations, "u1003") >= 0);
			int row = row(conversations, "u1003");
			conversations.performItemClick(conversations.getAdapter().getView(row, null, conversations), row, 0);

			final ListAdapter chat = ((HeaderViewListAdapter) ((ListView) messages.getChildAt(1).findViewById(R.id.home_list)).getAdapter()).getWrappedAdapter();
			AvLiveActivityTest.waitFor(() -> chat.getCount() > 0);
			ChatMsgInfo got = (ChatMsgInfo) chat.getItem(chat.getCount() - 1);
			assertEquals("主播好", ((TIMTextElem) got.getElem()).getText());
			assertEquals(View.GONE, messages.getChildAt(0).getVisibility());
			// a tap on the chat's title does not fall through to the room beneath
			long t = SystemClock.uptimeMillis();
			assertTrue(messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, messages.getWidth() / 2f, 2, 0)));
			// text typed and the face board opened here are not carried into the next chat opened in the room
			EditText input = (EditText) messages.getChildAt(1).findViewById(R.id.et_msg_input);
			input.setText("只给阿青");
			messages.getChildAt(1).findViewById(R.id.btn_emoji).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(input, 0);

			// the phone's back goes from the chat (and its keyboard) to the conversations, then closes them, not the live
			activity.onBackPressed();
			assertFalse(shadowOf(keyboard).isSoftInputVisible());
			assertEquals(View.VISIBLE, messages.getChildAt(0).getVisibility());
			AvLiveActivityTest.waitFor(() -> row(conversations, "u1003") >= 0);
			row = row(conversations, "u1003");
			conversations.performItemClick(conversations.getAdapter().getView(row, null, conversations), row, 0);
			assertEquals("", input.getText().toString());
			assertEquals(View.GONE, messages.getChildAt(1).findViewById(R.id.ll_emojis).getVisibility());
			activity.onBackPressed();
			activity.onBackPressed();
			assertEquals(null, messages.getParent());
			assertEquals(null, ShadowDialog.getLatestDialog());
		} finally {
			messages.hideCoversationView();
		}
	}

	private static int row(ListView list, String peer) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ImMessageConversation && peer.equals(((ImMessageConversation) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void showLoveTakesTheTopCommentAndRaisesItsPrice() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		activity.getLiveShowLoveHelper().showShowLoveView();
		View love = activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1);
		EditText cost = (EditText) love.findViewById(R.id.tv_cost_wadiamond_count);
		EditText content = (EditText) love.findViewById(R.id.et_love_content);

		cost.setText("5");
		love.findViewById(R.id.tv_submit_love).performClick();
		assertEquals("请输入表白内容", ShadowToast.getTextOfLatestToast());

		content.setText("主播唱得真好");
		love.findViewById(R.id.tv_submit_love).performClick();
		AvLiveActivityTest.waitFor(() -> "u1003".equals(activity.getLiveShowLoveHelper().getTopComment().uid));
		assertEquals("表白成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(6, activity.getLiveShowLoveHelper().getTopComment().minWadiamond);

		// the next one must pay more than the top comment
		activity.getLiveShowLoveHelper().showShowLoveView();
		cost.setText("5");
		love.findViewById(R.id.tv_submit_love).performClick();
		assertEquals("出价必须不能少于6蛙钻", ShadowToast.getTextOfLatestToast());

		// more than the balance: the way to recharge
		cost.setText("20");
		love.findViewById(R.id.tv_submit_love).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("蛙钻不足，是否去充值?", ((TextView) pay.findViewById(R.id.live_dialog_message)).getText().toString());
	}

	@Test
	public void viewerBecomesTheGuardOfAnAnchorWithoutOne() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		LiveGuardView guards = new LiveGuardView(activity);
		guards.showView();
		final ListView list = (ListView) guards.findViewById(R.id.lv_guard);
		AvLiveActivityTest.waitFor(() -> list.getAdapter().getCount() > 0);
		// no anchor on air has a guard yet: the title, then both rooms' anchors
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小鹿", ((TextView) row.findViewById(R.id.tv_guard_anchor_name)).getText().toString());

		row.findViewById(R.id.tv_become_guard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AvLiveActivityTest.waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItemViewType(0) == 1);
		assertEquals("守护成功", ShadowToast.getTextOfLatestToast());
		View guarded = list.getAdapter().getView(0, null, list);
		assertEquals("阿青 1蛙钻", ((TextView) guarded.findViewById(R.id.tv_guard_name)).getText().toString());
		assertEquals(11, activity.getUserInfo().payWadiamond);

		// outbidding the guard needs more than the balance: the way to recharge
		activity.getUserInfo().payWadiamond = 1;
		guarded.findViewById(R.id.tv_become_guard).performClick();
		assertEquals("蛙钻不足，是否去充值?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
	}

	private AvLiveActivity anchorSignsUpForPk(String uid, String nickName, String lsid) throws Exception {
		signIn(uid, nickName, 0);
		// the anchor in her room on air is told by the server that sign-up for the next PK is open
		final AvLiveActivity activity = AvLiveActivityTest.open(lsid, true);
		final View icon = activity.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status);
		AvLiveActivityTest.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		signUpFrom(icon);
		AvLiveActivityTest.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		return activity;
	}

	/** The anchor's tap on the PK icon, then 报名 in the sign-up dialog it opens. */
	private static void signUpFrom(View icon) throws Exception {
		icon.performClick();
		AvLiveActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePkSignDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pk_sign).performClick();
	}

	@Test
	public void twoAnchorsSignedUpForPkAreMatchedAndTheirPkRuns() throws Exception {
		// 小鹿's room takes 蛙币, as a live on air from the app does
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/change_mode.json?lsid=l5001&uid=u1001&type=live_wacoin").openStream().close();
		final AvLiveActivity other = anchorSignsUpForPk("u1002", "老周", "l5002");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// signed up: the icon asks to cancel, which makes sign-up open again
		other.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		AvLiveActivityTest.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		signUpFrom(other.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status));
		AvLiveActivityTest.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

		final AvLiveActivity activity = anchorSignsUpForPk("u1001", "小鹿", "l5001");
		AvLiveActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePkPreparedDialog);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LivePkPreparedDialog);
		// matched at its sign-up: its icon stays at the prepared PK after the sign-up's answer
		android.widget.ImageView pkIcon = (android.widget.ImageView) activity.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status);
		assertEquals(R.drawable.ic_pk_prepared, shadowOf(pkIcon.getDrawable()).getCreatedFromResId());
		ChatMsgInfo last = (ChatMsgInfo) activity.getLiveHallFragment().getLiveHallChatView().getListView().getAdapter()
				.getItem(activity.getLiveHallFragment().getLiveHallChatView().getListView().getAdapter().getCount() - 1);
		assertEquals("蛙币PK即将开始, 快为主播送蛙币吧", last.getIMUserInfo().data);

		final ViewGroup pkLayer = activity.getLiveHallFragment().getPkRedPkgLayout();
		AvLiveActivityTest.waitFor(() -> pkLayer.findViewById(R.id.tv_left_anchor_name) != null);
		assertEquals("小鹿", ((TextView) pkLayer.findViewById(R.id.tv_left_anchor_name)).getText().toString());
		assertEquals("老周", ((TextView) pkLayer.findViewById(R.id.tv_right_anchor_name)).getText().toString());
		// the left avatar opens this room's anchor
		Tap.on(pkLayer.findViewById(R.id.iv_left_anchor_pic));
		final Intent[] card = new Intent[1];
		AvLiveActivityTest.waitFor(() -> (card[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("u1001", ((Anchor) card[0].getSerializableExtra("extra_anchor")).uid);
		// 规则 opens the PK's rule page
		Tap.on(pkLayer.findViewById(R.id.tv_pk_rule));
		Intent rule = shadowOf(activity).getNextStartedActivity();
		assertTrue(((com.belvilor.android.framework.store.model.Message) rule.getSerializableExtra("extra_message")).url.endsWith("/m/live/pk_rule.html"));

		// a viewer's 么么哒 (5 蛙钻) during the PK: 50 蛙币 to 小鹿's room at data.json's rate, in its hall and the PK's score
		// (the IM stand-in has one user signed in at a time: the anchors' rooms listen no more)
		TIMManager.getInstance().removeMessageListener(activity);
		TIMManager.getInstance().removeMessageListener(other);
		signIn("u1003", "阿青", 12);
		final AvLiveActivity viewer = AvLiveActivityTest.open("l5001", false);
		LiveGiftTest.sendAndPlay(viewer, "default", "g3");
		assertEquals("50", ((TextView) viewer.getLiveHallFragment().getView().findViewById(R.id.tv_live_wacoin)).getText().toString());
		final ViewGroup score = viewer.getLiveHallFragment().getPkRedPkgLayout();
		AvLiveActivityTest.waitFor(() -> score.findViewById(R.id.tv_left_wacoin_count) != null);
		assertEquals("50", ((TextView) score.findViewById(R.id.tv_left_wacoin_count)).getText().toString());
		assertEquals("0", ((TextView) score.findViewById(R.id.tv_right_wacoin_count)).getText().toString());
		// the result: 小鹿, given more, wins
		AvLiveActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePkResultDialog);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LivePkResultDialog);
		assertEquals(R.drawable.ic_pk_win_name, shadowOf(((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_pk_result_name)).getDrawable()).getCreatedFromResId());
		// the names (the winner's dark) on a light ground, in the dark dialog
		assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_anchor_name).getBackground()).getColor());
	}
	/** A sign-up with no match in its time (data.json's pk): the anchor is told with one 确认, no dead 取消, and may sign up again. */
	@Test
	public void anchorWithoutAPkMatchIsToldWithOneButton() throws Exception {
		final AvLiveActivity activity = anchorSignsUpForPk("u1001", "小鹿", "l5001");
		AvLiveActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.belvilor.android.general_video.ui.widget.CommonDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("本场没有匹配上符合要求的主播，下场会被优先匹配哦！", ((TextView) notice.findViewById(R.id.tv_msg)).getText().toString());
		assertFalse(notice.findViewById(R.id.btn_cancel).isShown());
		Tap.on(notice.findViewById(R.id.btn_sure));
		assertFalse(notice.isShowing());
		final android.widget.ImageView icon = (android.widget.ImageView) activity.getLiveHallFragment().getView().findViewById(R.id.iv_pk_status);
		signUpFrom(icon);
		AvLiveActivityTest.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_pk_singed);
		assertEquals(R.drawable.ic_pk_singed, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** The IM server's message of type to a room's group, its data the JSON text data. */
	private static void imServerSends(String groupId, String type, String data) {
		com.google.gson.JsonObject ext = new com.google.gson.JsonObject();
		ext.addProperty("type", type);
		ext.addProperty("data", data);
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(ext.toString().getBytes());
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		TIMManager.getInstance().sendGroupMessageAsAdmin(groupId, msg);
	}

	@Test
	public void anchorFinishesTheDareAndAViewerRewardsIt() throws Exception {
		signIn("u1001", "小鹿", 0);
		// the server tells one entering the room of its open dare
		final AvLiveActivity anchor = AvLiveActivityTest.open("l5001", true);
		final View[] risk = new View[1];
		AvLiveActivityTest.waitFor(() -> (risk[0] = anchor.getLiveHallFragment().getView().findViewById(R.id.img_risk_finish)) != null);
		assertEquals("唱一首儿歌", ((TextView) anchor.getLiveHallFragment().getView().findViewById(R.id.tv_risk_task_name)).getText().toString());
		Tap.on(risk[0]);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AvLiveActivityTest.waitFor(() -> "冒险完成,等待粉丝打赏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("冒险完成,等待粉丝打赏", ShadowToast.getTextOfLatestToast());

		// the anchor's room closes; a viewer's room hears the reward stage
		TIMManager.getInstance().removeMessageListener(anchor);
		signIn("u1003", "阿青", 12);
		final AvLiveActivity viewer = AvLiveActivityTest.open("l5001", false);
		AvLiveActivityTest.waitFor(() -> viewer.getLiveHallFragment().getView().findViewById(R.id.llayout_second_reward) != null);
		Tap.on(viewer.getLiveHallFragment().getView().findViewById(R.id.llayout_second_reward));
		assertEquals(7, viewer.getUserInfo().payWadiamond);
		// the reward stands in the giver's own hall, as in the others'
		AvLiveActivityTest.waitFor(() -> "阿青 送了5蛙钻".equals(AvLiveActivityTest.lastHallMsg(viewer).getIMUserInfo().data));
		assertEquals("阿青 送了5蛙钻", AvLiveActivityTest.lastHallMsg(viewer).getIMUserInfo().data);
		// the reward counts in the room's 蛙钻 rank (榜单)
		AvLiveActivityTest.waitFor(() -> rankPage().contains("<li>阿青 5蛙钻</li>"));
		assertTrue(rankPage().contains("<li>阿青 5蛙钻</li>"));
		// 10 is more than the 7 left: the way to recharge
		Tap.on(viewer.getLiveHallFragment().getView().findViewById(R.id.llayout_third_reward));
		assertEquals("蛙钻不足，是否去充值?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
	}

	/** The room's 蛙钻 rank page, as the server answers it. */
	private String rankPage() throws Exception {
		try (java.io.InputStream in = new URL("http://127.0.0.1:" + mServer.getPort() + "/m/live/top.html?type=wadiamond&lsid=l5001").openStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void diamondsGivenFromThePanelLeaveTheBalanceAndTooFewAskToRecharge() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		LiveDiamondView diamonds = giveTheCrown(activity);
		assertEquals(2, activity.getUserInfo().payWadiamond);
		AvLiveActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals("2 蛙钻", ((TextView) diamonds.findViewById(R.id.tv_diamond_balance)).getText().toString());

		diamonds.findViewById(R.id.tv_donate_diamond).performClick();
		assertEquals("蛙钻不足，是否去充值?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
	}

	/** Opens the room's diamond panel and gives the crown (ten 蛙钻, no combo); answers the panel. */
	private static LiveDiamondView giveTheCrown(AvLiveActivity activity) throws Exception {
		LiveDiamondView diamonds = new LiveDiamondView(activity);
		activity.addView(diamonds);
		final GridView grid = (GridView) diamonds.findViewById(R.id.gv_diamond);
		AvLiveActivityTest.waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(1, null, grid).performClick();
		diamonds.findViewById(R.id.tv_donate_diamond).performClick();
		return diamonds;
	}

	/** 蛙钻 given from the panel reach the anchor's room through the group: its hall counts them. */
	@Test
	public void diamondsGivenReachTheAnchorsRoom() throws Exception {
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity anchor = AvLiveActivityTest.open("l5001", true);
		TIMManager.getInstance().removeMessageListener(anchor);
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		giveTheCrown(activity);
		final TextView count = activity.getLiveHallFragment().getLiveAttendView().mLiveWbCount;
		AvLiveActivityTest.waitFor(() -> "10".equals(count.getText().toString()));
		assertEquals("10", count.getText().toString());

		lastGroupMsgTo("u1001", anchor);
		assertEquals("10", anchor.getLiveHallFragment().getLiveAttendView().mLiveWbCount.getText().toString());
	}

	@Test
	public void zuanzuanleIsJoinedOnceThenWithAllTheRestUntilNoTimesAreLeft() throws Exception {
		signIn("u1003", "阿青", 12);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", false);
		// the hall's game entrance, opened, leads to the board; the board's game fills the entrance's jackpot
		ViewGroup entrance = (ViewGroup) activity.getLiveHallFragment().getView().findViewById(R.id.el_game_entrance);
		Tap.on(entrance.getChildAt(0));
		final TextView zzl = (TextView) entrance.findViewById(R.id.tv_zzl_game_quality);
		Tap.on(entrance.findViewById(R.id.ll_zzl_game));
		AvLiveActivityTest.waitFor(() -> activity.getLiveContainer().findViewById(R.id.btn_join_one) != null);
		AvLiveActivityTest.waitFor(() -> "20".equals(zzl.getText().toString()));
		assertEquals("20", zzl.getText().toString());
		// the price's yellow digits on dark tiles
		View tile = ((ViewGroup) activity.getLiveContainer().findViewById(R.id.ll_price_container)).getChildAt(0);
		assertTrue(android.graphics.Color.green(((android.graphics.drawable.BitmapDrawable) tile.getBackground()).getBitmap().getPixel(8, 8)) < 0x80);
		final TextView joined = (TextView) activity.getLiveContainer().findViewById(R.id.tv_join_count);
		// a tap on the board's figures leaves it open
		Tap.on(tile);
		assertTrue(joined.isShown());
		// no answer to a join, and 全部参与 tapped while it waits: nothing is spent
		mServer.stop();
		activity.getLiveContainer().findViewById(R.id.btn_join_one).performClick();
		activity.getLiveContainer().findViewById(R.id.btn_join_all).performClick();
		assertEquals("正在提交，请稍后", ShadowToast.getTextOfLatestToast());
		AvLiveActivityTest.waitFor(() -> "参与游戏失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, activity.getUserInfo().payWadiamond);
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Tap.on(activity.getLiveContainer().findViewById(R.id.btn_join_one));
		AvLiveActivityTest.waitFor(() -> "1".equals(joined.getText().toString()));
		assertEquals("参与游戏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10, activity.getUserInfo().payWadiamond);

		// all that the balance pays, within the times left (five in all)
		Tap.on(activity.getLiveContainer().findViewById(R.id.btn_join_all));
		AvLiveActivityTest.waitFor(() -> "5".equals(joined.getText().toString()));
		assertEquals("成功参与4次", ShadowToast.getTextOfLatestToast());
		assertEquals(2, activity.getUserInfo().payWadiamond);
		Tap.on(activity.getLiveContainer().findViewById(R.id.btn_join_one));
		assertEquals("参与次数用尽，请下局再来", ShadowToast.getTextOfLatestToast());

		// a guest is asked to sign in before the game
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		entrance.findViewById(R.id.ll_zzl_game).performClick();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turntableAndAnchorTaskOpenTheirPagesInTheRoom() throws Exception {
		signIn("u1001", "小鹿", 0);
		final AvLiveActivity activity = AvLiveActivityTest.open("l5001", true);
		String url = "http://127.0.0.1:" + mServer.getPort() + "/m/live/turn.html";
		activity.getLiveGameHelper().showGameView(LiveGameHelper.GAME_PAY_TURN, url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		WebView page = (WebView) activity.getLiveContainer().findViewById(R.id.webview_pay_turn);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url + "?"));
		assertTrue(activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1) instanceof LivePayTurnView);
		// the page and its load status stand across the room's foot, as the page slides in from the bottom
		View sheet = (View) page.getParent();
		View status = sheet.findViewById(R.id.view_load_status);
		assertEquals(sheet.getWidth(), status.getWidth());
		assertEquals(sheet.getHeight(), status.getBottom());

		activity.getLiveGameHelper().showGameView(LiveGameHelper.GAME_ANCHOR_TASK, url + "?task=1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.getLiveContainer().getChildAt(activity.getLiveContainer().getChildCount() - 1) instanceof LiveAnchorTaskView);
	}
}
