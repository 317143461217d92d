package com.belvilor.android.general_video.live.txy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.fragment.BaseGiftFragment;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.CarEnterView;
import com.belvilor.android.general_video.live.txy.view.EnterView;
import com.belvilor.android.general_video.live.txy.view.LiveEnterEfView;
import com.belvilor.android.general_video.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.general_video.live.txy.view.LiveNewEnterEfView;
import com.belvilor.android.general_video.live.txy.view.LiveMoreGiftView;
import com.belvilor.android.general_video.live.txy.view.LiveRainView;
import com.belvilor.android.general_video.live.txy.view.LiveShowGestureGiftView;
import com.belvilor.android.general_video.live.txy.view.LiveRedPackView;
import com.belvilor.android.general_video.live.txy.view.StampDragViewContainer;
import com.belvilor.android.general_video.live.txy.view.StampGiftView;
import com.belvilor.android.general_video.live.view.LiveChatInputView;
import com.belvilor.android.general_video.live.view.LiveGiftBagView;
import com.belvilor.android.general_video.live.view.LiveGiftInputNumView;
import com.belvilor.android.general_video.live.view.LiveKissView;
import com.belvilor.android.general_video.live.view.LiveRingView;
import com.belvilor.android.general_video.live.view.LiveVoiceItemView;
import com.belvilor.android.general_video.live.view.SeeSeaAnimationView;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.general_video.waqushow.ui.WaquShow;
import com.belvilor.android.stubs.ApiServer;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveGiftTest {

	private ApiServer mServer;
	private AvLiveActivity mActivity;
	private UserInfo mViewer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		user.nickName = "阿青";
		user.level = 3;
		Session.getInstance().login(mViewer = user);
		ImLoginManager.getInstance().loginIm("u1003", "");
	}

	@After
	public void tearDown() {
		// the room leaves the group's listeners, as when it closes
		AvLiveActivityTest.leaveRooms();
		// and its voice, as when its rows go
		ReflectionHelpers.callStaticMethod(LiveVoiceItemView.class, "release");
		mServer.stop();
	}

	/** Waits in real time while the room's clock moves on a little each time (gift animations queue on both). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
	}

	/** The room from the hall's gift button, its board on a loaded tab. */
	private static LiveGiftBoardView openBoard(AvLiveActivity activity, String tabId) throws Exception {
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_gift).performClick();
		LiveGiftBoardView board = activity.getLiveGiftHelper().getGiftBoardView();
		waitFor(() -> board.getPage(tabId) != null && board.getPage(tabId).getView() != null
				&& board.getPage(tabId).getView().getParent() != null);
		return board;
	}

	/** The board's gift sent from its tab once the balance (12) shows; answers the board when the gift plays. */
	static LiveGiftBoardView sendAndPlay(AvLiveActivity activity, String tabId, String giftId) throws Exception {
		LiveGiftBoardView board = openBoard(activity, tabId);
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		tapGift(board, tabId, giftId);
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> activity.getGiftContainer().getChildCount() > 0);
		return board;
	}

	private static void tapGift(LiveGiftBoardView board, String tabId, String giftId) {
		GridView grid = (GridView) board.getPage(tabId).getView().findViewById(R.id.gv_page_gift);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (giftId.equals(((LiveGift) adapter.getItem(i)).giftId)) {
				adapter.getView(i, null, grid).performClick();
			}
		}
	}

	private static View child(ViewGroup parent, Class<?> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildAt(i))) {
				return parent.getChildAt(i);
			}
		}
		return null;
	}

	private static ChatMsgInfo lastHallMsg(AvLiveActivity activity) {
		ListView hall = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		return (ChatMsgInfo) hall.getAdapter().getItem(hall.getAdapter().getCount() - 1);
	}

	private String rankPage() throws Exception {
		return get("m/live/top.html?type=wadiamond&lsid=l5001");
	}

	/** What the server answers to a request from another device. */
	private String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + mServer.getPort() + "/" + path).openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}

	@Test
	public void sentGiftTakesDiamondsPlaysAndShowsInTheRank() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = sendAndPlay(activity, "default", "g3");

		assertTrue(activity.getGiftContainer().getChildAt(0) instanceof LiveKissView);
		// a long press on 跑车 tells what it is
		GridView grid = (GridView) board.getPage("default").getView().findViewById(R.id.gv_page_gift);
		grid.getAdapter().getView(1, null, grid).performLongClick();
		assertEquals("全站推广", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
		// the kiss plays: the lips grow into a print
		View kiss = ((ViewGroup) activity.getGiftContainer().getChildAt(0)).getChildAt(0);
		assertTrue(ReflectionHelpers.<ValueAnimator>getField(kiss, "mouthScaleAnim").isStarted());
		// and lets its animators go when the gift ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ReflectionHelpers.getField(kiss, "mouthScaleAnim"));
		assertEquals("阿青 送了1个么么哒", lastHallMsg(activity).getIMUserInfo().data);
		assertEquals("蛙钻: 7", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());
		assertTrue(rankPage().contains("<li>阿青 5蛙钻</li>"));
		// the anchor is credited: the hall's count, and the room as the next viewer gets it
		assertEquals("5", activity.getLiveHallFragment().getLiveAttendView().mLiveWbCount.getText().toString());
		assertTrue(get("api/live/info.json?lsid=l5001").contains("\"wadiamondAmount\":5"));
	}

	/** The anchor has closed the live while a viewer is still in the room: a gift is refused in the server's words and costs nothing. */
	@Test
	public void aGiftAfterTheLiveEndedIsRefused() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		get("api/live/close.json?lsid=l5001&uid=u1001");
		tapGift(board, "default", "g3");
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> "直播已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
		assertTrue(get("api/pay/wallet.json?uid=u1003").contains("\"wadiamond\":12"));
	}

	/** Android ends a room left for another after the next has come in: the next room's gifts still play. */
	@Test
	public void giftPlaysInARoomEnteredFromAnother() throws Exception {
		Live left = new Live();
		left.lsid = "l5002";
		ActivityController<AvLiveActivity> leftRoom = Robolectric.buildActivity(AvLiveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AvLiveActivity.class).putExtra(AvLiveActivity.EXTRA_LIVE, left)).setup();
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		leftRoom.get().finish();
		leftRoom.pause().stop().destroy();
		sendAndPlay(activity, "default", "g3");
		assertTrue(activity.getGiftContainer().getChildAt(0) instanceof LiveKissView);
	}

	/** A room opened over another: the covered room's gifts (another viewer's kiss there) do not play on top */
	@Test
	public void aCoveredRoomsGiftsDoNotPlayInTheRoomOnTop() throws Exception {
		AvLiveActivity covered = AvLiveActivityTest.open("l5001", false);
		AvLiveActivity top = mActivity = AvLiveActivityTest.open("l5002", false);
		TIMCustomElem kiss = new TIMCustomElem();
		kiss.setData("{\"type\":\"donate\",\"donate_type\":\"meme\",\"data\":\"老周 送了1个么么哒\"}".getBytes(StandardCharsets.UTF_8));
		TIMMessage msg = new TIMMessage();
		msg.addElement(kiss);
		TIMManager.getInstance().sendGroupMessageAsAdmin("c5001", msg);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("老周 送了1个么么哒", lastHallMsg(covered).getIMUserInfo().data);
		assertEquals(0, top.getGiftContainer().getChildCount());
	}

	@Test
	public void shopGiftPlaysTheSeaOverTheRoom() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = sendAndPlay(activity, "gift_suit", "g8");
		SeeSeaAnimationView sea = (SeeSeaAnimationView) activity.getGiftContainer().getChildAt(0);
		assertEquals("阿青 送了1个私人岛屿", ((TextView) sea.findViewById(R.id.big_gift_send_person)).getText().toString());
		assertEquals("蛙钻: 2", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());
		// the shop's nine gifts stand on pages of a line (3), none a grid that scrolls its ticks onto other
		// gifts; its label stays marked on each of its pages
		assertEquals(3, ((GridView) board.getPage("gift_suit").getView().findViewById(R.id.gv_page_gift)).getAdapter().getCount());
		ViewPager pages = (ViewPager) board.findViewById(R.id.vp_gift_pages);
		pages.setCurrentItem(pages.getCurrentItem() + 2);
		assertTrue(((ViewGroup) board.findViewById(R.id.llayout_gift_tabs)).getChildAt(1).isSelected());
	}

	/** The shop's other full-screen gifts open their own view: the ring */
	@Test
	public void shopRingPlaysItsOwnAnimation() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		sendAndPlay(activity, "gift_suit", "g10");
		assertTrue(activity.getGiftContainer().getChildAt(0) instanceof LiveRingView);
	}

	@Test
	public void tooFewDiamondsAskToRechargeAndAGuestToSignIn() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		// a gift the room counts (5), then one too dear
		tapGift(board, "default", "g3");
		board.findViewById(R.id.tv_gift_send).performClick();
		TextView count = activity.getLiveHallFragment().getLiveAttendView().mLiveWbCount;
		waitFor(() -> "5".equals(count.getText().toString()));
		tapGift(board, "default", "g2");
		board.findViewById(R.id.tv_gift_send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("蛙钻不足，是否去充值?", ((TextView) dialog.findViewById(R.id.live_dialog_message)).getText().toString());
		// the picture and the question come before the answers
		android.view.ViewGroup root = (android.view.ViewGroup) dialog.findViewById(R.id.live_dialog_message).getParent();
		assertEquals(1, root.indexOfChild(dialog.findViewById(R.id.live_dialog_message)));
		dialog.findViewById(R.id.tv_positive).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// the dear one took nothing
		assertTrue(rankPage().contains("<li>阿青 5蛙钻</li>"));
		// the recharge page answering (as a paid one does) leaves the room's counts as they are
		shadowOf(activity).receiveResult(pay, android.app.Activity.RESULT_OK, null);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("5", count.getText().toString());

		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		board.findViewById(R.id.tv_gift_send).performClick();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A guest (not in IM, so only watching) signs in from the board's send (QQ, as u1003): back in the room the board shows and spends that user's 蛙钻, and the room's chat and AV room take them. */
	@Test
	public void guestWhoSignsInFromTheBoardSendsWithTheirDiamonds() throws Exception {
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		// the start's IM sign-in of the user before done, then out
		shadowOf(Looper.getMainLooper()).idle();
		ImLoginManager.getInstance().logoutIm();
		shadowOf(Looper.getMainLooper()).idle();
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		assertTrue(activity.isForbidden(false));
		LiveGiftBoardView board = openBoard(activity, "default");
		tapGift(board, "default", "g3");
		board.findViewById(R.id.tv_gift_send).performClick();
		SignIn.byQq(activity);
		waitFor(() -> !activity.isForbidden(false));
		assertFalse(activity.isForbidden(false));
		// and in the room's AV room, which a seat needs
		assertNotNull(com.belvilor.android.general_video.WaquApplication.getInstance().getQavsdkControl().getAVContext().getRoom());

		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		assertEquals("蛙钻: 12", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> "蛙钻: 7".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		assertEquals("蛙钻: 7", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());
		// the bag, opened again, is theirs (g1)
		BaseGiftFragment guestsPack = board.getPage("pack");
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_gift).performClick();
		waitFor(() -> board.getPage("pack") != guestsPack);
		lastPage(board);
		waitFor(() -> board.getPage("pack").getView() != null);
		assertEquals(1, ((GridView) board.getPage("pack").getView().findViewById(R.id.gv_page_gift)).getCount());
	}

	@Test
	public void redPackIsGrabbedOnceForAShare() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveRedPackView redPack = sendRedPack(activity);
		assertEquals("抢蛙钻", ((TextView) redPack.findViewById(R.id.tv_grab_red_pkg)).getText().toString());

		Tap.on(redPack.findViewById(R.id.llayout_red_pack));
		waitFor(() -> "抢到2蛙钻".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢到2蛙钻", ShadowToast.getTextOfLatestToast());
		waitFor(() -> Session.getInstance().getCurUserInfo().payWadiamond == 8);
		assertEquals(8, Session.getInstance().getCurUserInfo().payWadiamond);

		// the same red pack again
		ImExtUserInfo sent = lastHallMsg(activity).getIMUserInfo();
		activity.startGiftAnimate(sent);
		Tap.on(redPack.findViewById(R.id.llayout_red_pack));
		waitFor(() -> "你已经抢过这个红包了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("你已经抢过这个红包了", ShadowToast.getTextOfLatestToast());

		// another viewer's grab tells the room in the server's words
		SignIn.as("u1002");
		activity.startGiftAnimate(sent);
		Tap.on(redPack.findViewById(R.id.llayout_red_pack));
		waitFor(() -> lastHallMsg(activity).getElem() instanceof TIMTextElem);
		assertEquals("老周抢到了阿青的红包", ((TIMTextElem) lastHallMsg(activity).getElem()).getText());

		// a guest's share is the new gift pack, which a sign-in claims
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		activity.startGiftAnimate(sent);
		Tap.on(redPack.findViewById(R.id.llayout_red_pack));
		waitFor(() -> child(activity.getLiveContainer(), LiveGiftBagView.class) != null);
		View bag = child(activity.getLiveContainer(), LiveGiftBagView.class);
		assertEquals("抢到新人礼包", ((TextView) bag.findViewById(R.id.tv_grab_gift_num)).getText().toString());
		// a tap on the message leaves it
		Tap.on(bag.findViewById(R.id.tv_grab_gift_num));
		assertTrue(bag.findViewById(R.id.tv_grab_gift_num).isShown());
		Tap.on(bag.findViewById(R.id.tv_get_red_pack));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginControllerActivity.class.getName(), login.getComponent().getClassName());

		// signed in as a newcomer, back in the room: the pack grabbed on this device, its gifts, and recharge to claim it
		UserInfo newcomer = UserUtil.getDefaultSidUserInfo();
		newcomer.uid = "u1003";
		newcomer.level = 1;
		Session.getInstance().login(newcomer);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> "立即充值".equals(((TextView) bag.findViewById(R.id.tv_get_red_pack)).getText().toString()));
		assertFalse(bag.findViewById(R.id.tv_grab_gift_num).isShown());
		ListView gifts = (ListView) bag.findViewById(R.id.lsv_context);
		// the list's own pull header, then the pack's header, then the rows of two gifts
		View header = gifts.getAdapter().getView(1, null, gifts);
		assertEquals("￥0.2", ((TextView) header.findViewById(R.id.tv_login_money)).getText().toString());
		View row = gifts.getAdapter().getView(2, null, gifts);
		assertEquals("*10", ((TextView) row.findViewById(R.id.tv_first_gift_num)).getText().toString());
		assertEquals("*1", ((TextView) row.findViewById(R.id.tv_second_gift_num)).getText().toString());
		Tap.on(bag.findViewById(R.id.tv_get_red_pack));
		assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the list has nothing to refresh: a pull leaves no 正在刷新 behind
		com.belvilor.android.general_video.ui.PlayActivityTest.swipe(gifts, 50, 5, 0, 600, 20);
		assertFalse(((com.belvilor.android.general_video.ui.widget.ScrollOverListView) gifts).isRefreshing());
	}

	/** A red pack (g4) sent from the board, shown over the room once the board is closed */
	private static LiveRedPackView sendRedPack(AvLiveActivity activity) throws Exception {
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		tapGift(board, "default", "g4");
		board.findViewById(R.id.tv_gift_send).performClick();
		// a tap beside the board's panel closes it
		board.performClick();
		ViewGroup layer = activity.getLiveHallFragment().getPkRedPkgLayout();
		waitFor(() -> layer.findViewById(R.id.llayout_red_pack) != null && layer.findViewById(R.id.llayout_red_pack).isShown());
		// the layer holds the room's open dare too (l5001's)
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChildAt(i) instanceof LiveRedPackView) {
				return (LiveRedPackView) layer.getChildAt(i);
			}
		}
		return null;
	}

	/** The gift pack's sign-in left by back: the pack closed, a later sign-in (the header's 关注) does not bring it back */
	@Test
	public void giftPackSignInLeftIsNotResumedByAnotherSignIn() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveRedPackView redPack = sendRedPack(activity);
		ImExtUserInfo sent = lastHallMsg(activity).getIMUserInfo();
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		activity.startGiftAnimate(sent);
		Tap.on(redPack.findViewById(R.id.llayout_red_pack));
		waitFor(() -> child(activity.getLiveContainer(), LiveGiftBagView.class) != null);
		Tap.on(child(activity.getLiveContainer(), LiveGiftBagView.class).findViewById(R.id.tv_get_red_pack));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		activity.onBackPressed();
		assertNull(child(activity.getLiveContainer(), LiveGiftBagView.class));

		activity.getLiveHallFragment().getView().findViewById(R.id.tv_live_follow).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginControllerActivity.class.getName(), login.getComponent().getClassName());
		SignIn.as("u1003");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(child(activity.getLiveContainer(), LiveGiftBagView.class));
	}

	@Test
	public void stampIsPlacedAndSent() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		tapGift(board, "default", "g5");
		assertTrue(board.getParent() == null);
		ViewGroup container = activity.getLiveContainer();
		View stamp = ((ViewGroup) child(container, StampDragViewContainer.class)).getChildAt(0);
		// dragged to its place by a finger (the stamp under it all the way), it is not yet stamped
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		stamp.getLocationInWindow(at);
		float x = at[0] + stamp.getWidth() / 2f, y = at[1] + stamp.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = stamp.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 2, MotionEvent.ACTION_MOVE, x, y + i * 5, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100f, stamp.getTranslationY(), 0.5f);
		assertTrue(child(container, StampDragViewContainer.class) != null);
		stamp.performClick();
		ViewGroup hall = (ViewGroup) activity.getLiveHallFragment().getView();
		waitFor(() -> child(hall, StampGiftView.class) != null);
		assertTrue(child(hall, StampGiftView.class).isShown());
		waitFor(() -> lastHallMsg(activity).getIMUserInfo() != null && "阿青 送了1个图章".equals(lastHallMsg(activity).getIMUserInfo().data));
		assertEquals("阿青 送了1个图章", lastHallMsg(activity).getIMUserInfo().data);
	}

	@Test
	public void countFromThePopupOrTypedAndGivenFromTheBag() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		ViewGroup tabs = (ViewGroup) board.findViewById(R.id.llayout_gift_tabs);
		assertTrue(tabs.getChildAt(0).isSelected());
		tabs.getChildAt(2).performClick();
		waitFor(() -> board.getPage("pack").getView() != null);
		// the open tab is drawn apart from the others
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertNotEquals(((TextView) tabs.getChildAt(0)).getCurrentTextColor(), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		tapGift(board, "pack", "g1");
		TextView num = (TextView) board.findViewById(R.id.tv_gift_send_num);

		num.performClick();
		Tap.on(countRow(activity, "10"));
		assertEquals("10", num.getText().toString());
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> "背包里没有这么多礼物".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("背包里没有这么多礼物", ShadowToast.getTextOfLatestToast());

		num.performClick();
		Tap.on(countRow(activity, "其他数量"));
		View input = child(activity.getLiveContainer(), LiveGiftInputNumView.class);
		((EditText) input.findViewById(R.id.et_custom_gift_num)).setText("100");
		Tap.on(input.findViewById(R.id.tv_sure_gift_num));
		assertEquals("一次最多送99个礼物哦", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.et_custom_gift_num)).setText("2");
		Tap.on(input.findViewById(R.id.tv_sure_gift_num));
		assertEquals("2", num.getText().toString());
		board.findViewById(R.id.tv_gift_send).performClick();
		GridView grid = (GridView) board.getPage("pack").getView().findViewById(R.id.gv_page_gift);
		waitFor(() -> "剩余1个".equals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_gift_num)).getText().toString()));
		assertEquals("剩余1个", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_gift_num)).getText().toString());
		assertEquals("蛙钻: 12", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());

		// the last one given: the bag of a room opened next is empty
		num.performClick();
		Tap.on(countRow(activity, "其他数量"));
		((EditText) input.findViewById(R.id.et_custom_gift_num)).setText("1");
		Tap.on(input.findViewById(R.id.tv_sure_gift_num));
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> "剩余0个".equals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_gift_num)).getText().toString()));
		LiveGiftBoardView next = openBoard(mActivity = AvLiveActivityTest.open("l5001", false), "default");
		lastPage(next);
		waitFor(() -> next.getPage("pack").getView() != null);
		assertEquals(0, ((GridView) next.getPage("pack").getView().findViewById(R.id.gv_page_gift)).getCount());
	}

	/** A guest's bag is empty: a tap on it loads the board's tabs again. */
	@Test
	public void emptyBagIsRefreshed() throws Exception {
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		lastPage(board);
		waitFor(() -> board.getPage("pack").getView() != null);
		BaseGiftFragment pack = board.getPage("pack");
		Tap.on(pack.getView().findViewById(R.id.rlayout_backpack_refresh));
		waitFor(() -> board.getPage("pack") != pack);
		assertTrue(board.getPage("pack") != pack);
		// the bag stays open
		ViewPager pages = (ViewPager) board.findViewById(R.id.vp_gift_pages);
		assertEquals(pages.getAdapter().getCount() - 1, pages.getCurrentItem());
	}

	/** The bag's page (the last) at once: the pager's scroll runs on frames that the test does not draw. */
	private static void lastPage(LiveGiftBoardView board) {
		ViewPager pages = (ViewPager) board.findViewById(R.id.vp_gift_pages);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
	}

	/** A row of the count popup by what it shows: its count, or the "other count" row's label. */
	private static View countRow(AvLiveActivity activity, String label) {
		ViewGroup rows = (ViewGroup) child(activity.getLiveContainer(), LiveMoreGiftView.class).findViewById(R.id.llv_gifts);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView other = (TextView) rows.getChildAt(i).findViewById(R.id.tv_other_gift_num);
			TextView n = (TextView) rows.getChildAt(i).findViewById(R.id.tv_gift_num);
			if (other != null && other.isShown() && label.equals(other.getText().toString()) || n != null && n.isShown() && label.equals(n.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void rainsInTurnAndDrawingFromAnotherViewerPlayInTheHall() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		TIMManager.getInstance().login("u1002", null, NOOP);
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", NOOP);
		TIMConversation group = TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001");
		send(group, "{\"uid\":\"u1002\",\"nickName\":\"老周\",\"type\":\"donate\",\"donate_type\":\"wabi_fall\",\"isRain\":true,\"lastDuration\":2000}");
		// a second rain while the first falls: it falls after it
		send(group, "{\"uid\":\"u1002\",\"nickName\":\"老周\",\"type\":\"donate\",\"donate_type\":\"wabi_fall\",\"isRain\":true,\"lastDuration\":2000}");
		send(group, "{\"uid\":\"u1002\",\"nickName\":\"老周\",\"type\":\"donate\",\"donate_type\":\"draw\",\"drawComment\":\"老周画了一颗心\","
				+ "\"pointList\":[{\"x\":0.5,\"y\":0.5},{\"x\":0.6,\"y\":0.4}]}");
		TIMManager.getInstance().login("u1003", null, NOOP);
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup hall = (ViewGroup) activity.getLiveHallFragment().getView();
		assertTrue(child(hall, LiveRainView.class).isShown());
		View drawing = child(hall, LiveShowGestureGiftView.class);
		assertEquals("老周画了一颗心", ((TextView) drawing.findViewById(R.id.sender_name)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertTrue(child(hall, LiveRainView.class).isShown());
	}

	@Test
	public void enteringMembersShowTheirEffectOrMount() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		// two members enter from their devices: the server tells the room's group
		get("api/live/info.json?lsid=l5001&isEnterLive=true&uid=u1004");
		get("api/live/info.json?lsid=l5001&isEnterLive=true&uid=u1002");
		shadowOf(Looper.getMainLooper()).idle();

		// a pretty code only: the mount, at once (it leaves after its 3 s)
		ViewGroup hall = (ViewGroup) activity.getLiveHallFragment().getView();
		View mount = child(hall, LiveEnterEfView.class);
		assertEquals("8888", ((TextView) mount.findViewById(R.id.enter_code)).getText().toString());
		assertTrue(child((ViewGroup) mount.findViewById(R.id.enter_view_container), CarEnterView.class).isShown());
		// a mount's enter effect: its pictures are downloaded first
		waitFor(() -> child(hall, LiveNewEnterEfView.class) != null);
		View effect = child(hall, LiveNewEnterEfView.class);
		assertEquals("老周 进入了房间   ", ((TextView) effect.findViewById(R.id.enter_name)).getText().toString());
		View enter = child((ViewGroup) effect.findViewById(R.id.enter_view_container), EnterView.class);
		assertTrue(enter.isShown());
		// the mount drives over the downloaded background
		android.graphics.Bitmap bg = android.graphics.BitmapFactory.decodeFile(com.belvilor.android.framework.utils.FileHelper.getGifLoadDir() + "g2_enter_bg".hashCode());
		assertEquals(bg.getPixel(0, 0), ReflectionHelpers.<android.graphics.Bitmap>getField(enter, "mBg").getPixel(0, 0));
		// the background is a strip across the middle of the hall (a 38/360 band, as on the person page), not the whole hall
		Rect[] strip = new Rect[1];
		enter.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				strip[0] = dst;
			}
		});
		assertEquals(enter.getWidth() * 38 / 360, strip[0].height());
		assertEquals(enter.getHeight() / 2, strip[0].centerY(), 1);
		assertEquals("老周 进入了房间", lastHallMsg(activity).getIMUserInfo().data);
		// the room counts them: the viewer and the two who entered
		assertEquals("3在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
		// a guest entering is told too, by its guest name
		get("api/live/info.json?lsid=l5001&isEnterLive=true&sid=abcd1234");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("游客1234 进入了房间", lastHallMsg(activity).getIMUserInfo().data);
		assertEquals("4在线", ((TextView) hall.findViewById(R.id.tv_online_count)).getText().toString());
	}

	/** An enter effect whose pictures are named without an extension shows too */
	@Test
	public void anEnterEffectWhosePicturesHaveNoExtensionShows() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		TIMManager.getInstance().login("u1002", null, NOOP);
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", NOOP);
		String img = WaquAPI.BASE_OFFLINE_URL + "img/";
		send(TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001"), "{\"uid\":\"u1002\",\"nickName\":\"老周\",\"type\":\"join\","
				+ "\"data\":\"老周 进入了房间\",\"enterEffect\":{\"totalBg\":\"" + img + "bg\",\"master\":\"" + img + "car\",\"totalDuration\":3000}}");
		TIMManager.getInstance().login("u1003", null, NOOP);
		ViewGroup hall = (ViewGroup) activity.getLiveHallFragment().getView();
		waitFor(() -> child(hall, LiveNewEnterEfView.class) != null);
		View effect = child(hall, LiveNewEnterEfView.class);
		assertTrue(child((ViewGroup) effect.findViewById(R.id.enter_view_container), EnterView.class).isShown());
	}

	@Test
	public void anchorPlaysAVoiceAndItsTalkersShowLastsAsLong() throws Exception {
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", true);
		TIMManager.getInstance().login("u1002", null, NOOP);
		TIMGroupManager.getInstance().applyJoinGroup("c5001", "", NOOP);
		TIMSoundElem voice = new TIMSoundElem();
		ReflectionHelpers.setField(voice, "mDuration", 60L);
		java.io.File recording = java.io.File.createTempFile("voice", ".amr");
		voice.setPath(recording.getPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		send(TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001"), "{\"uid\":\"u1002\",\"nickName\":\"老周\","
				+ "\"waquXiu\":{\"actionId\":\"103\",\"donateRole\":{\"roleXiuId\":\"1\",\"dressIds\":[3,2,-1,-1,-1,-1,-1]}}}", voice);
		TIMManager.getInstance().login("u1001", null, NOOP);
		shadowOf(Looper.getMainLooper()).idle();

		// only the anchor's hall shows a voice as such; a tap plays it for its 60 s
		ListView hall = activity.getLiveHallFragment().getLiveHallChatView().getListView();
		View row = hall.getAdapter().getView(hall.getAdapter().getCount() - 1, null, hall);
		assertEquals("[语音]老周 60\" 未听", ((TextView) row.findViewById(R.id.tv_hall_tip)).getText().toString());
		// light on the dark room, as the other hall lines
		assertEquals(android.graphics.Color.WHITE, ((TextView) row.findViewById(R.id.tv_hall_tip)).getCurrentTextColor());
		// played to its end while the server holds its talker's files: the talker does not come after the voice
		WaquShow show = activity.getWaquShowHelper().getWaquShow();
		synchronized (mServer) {
			row.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		}
		assertFalse(lastHallMsg(activity).isVoiceXiuShowing());
		waitFor(() -> ReflectionHelpers.getField(show, "mTalker") != null);
		assertTrue(ReflectionHelpers.getField(show, "mTalker") == null);
		row.performClick();
		// the voice itself is heard, one at a time: another row tapped stops it
		MediaPlayer heard = ReflectionHelpers.getStaticField(LiveVoiceItemView.class, "sPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(heard).getState());
		hall.getAdapter().getView(hall.getAdapter().getCount() - 1, null, hall).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(heard).getState());
		assertTrue(lastHallMsg(activity).isVoiceXiuShowing());
		// played again, the talker's show comes once its files are in
		waitFor(() -> ReflectionHelpers.getField(show, "mTalker") != null);
		assertTrue(ReflectionHelpers.getField(show, "mTalker") != null);
		row = hall.getAdapter().getView(hall.getAdapter().getCount() - 1, row, hall);
		assertEquals("[语音]老周 60\"", ((TextView) row.findViewById(R.id.tv_hall_tip)).getText().toString());
		// tapped again half way, it starts over: its talker stays for the whole replay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		hall.getAdapter().getView(hall.getAdapter().getCount() - 1, null, hall).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertTrue(lastHallMsg(activity).isVoiceXiuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(lastHallMsg(activity).isVoiceXiuShowing());
		assertTrue(ReflectionHelpers.getField(show, "mTalker") == null);
	}

	/** A recording given up (back to typing before its end, or the room left) is neither paid nor sent. */
	@Test
	public void aRecordingGivenUpIsNotPaid() throws Exception {
		mViewer.uid = "u1002";
		Session.getInstance().login(mViewer);
		ImLoginManager.getInstance().loginIm("u1002", "");
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		View input = child(activity.getLiveContainer(), LiveChatInputView.class);
		TextView voiceKey = input.findViewById(R.id.tv_live_chat_voice);
		voiceKey.performClick();
		// in voice mode the key leads back to typing, and says so
		assertEquals("文字", voiceKey.getText().toString());
		input.findViewById(R.id.tv_live_chat_record).performClick();
		voiceKey.performClick();
		assertEquals("语音", voiceKey.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> !get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));
		assertTrue(get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));

		// nor one whose bar the phone's back closes; the bar opens again for text
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		View closed = child(activity.getLiveContainer(), LiveChatInputView.class);
		closed.findViewById(R.id.tv_live_chat_voice).performClick();
		assertTrue(closed.findViewById(R.id.tv_live_chat_record).isShown());
		closed.findViewById(R.id.tv_live_chat_record).performClick();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> !get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));
		assertTrue(get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		assertTrue(child(activity.getLiveContainer(), LiveChatInputView.class).findViewById(R.id.et_live_chat).isShown());

		// nor one left recording when the room goes to the background (the home key) or is left
		Live live = new Live();
		live.lsid = "l5001";
		ActivityController<AvLiveActivity> room = Robolectric.buildActivity(AvLiveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AvLiveActivity.class).putExtra(AvLiveActivity.EXTRA_LIVE, live)).setup();
		waitFor(() -> !room.get().isForbidden(false));
		room.get().getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		View left = child(room.get().getLiveContainer(), LiveChatInputView.class);
		left.findViewById(R.id.tv_live_chat_voice).performClick();
		left.findViewById(R.id.tv_live_chat_record).performClick();
		room.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> !get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));
		assertTrue(get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":30"));
		room.destroy();
	}

	@Test
	public void viewerRecordsAVoiceThatIsPaidAndReachesTheAnchorsHall() throws Exception {
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		AvLiveActivity anchorRoom = AvLiveActivityTest.open("l5001", true);
		// 老周, with 30 蛙钻 and a show role, in the room
		mViewer.uid = "u1002";
		mViewer.nickName = "老周";
		Session.getInstance().login(mViewer);
		ImLoginManager.getInstance().loginIm("u1002", "");
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		// the voice gift (15 s for 5 蛙钻): recording stops at its longest
		record(activity, 15);
		waitFor(() -> lastHallMsg(activity).getElem() instanceof TIMSoundElem);
		assertEquals(15, ((TIMSoundElem) lastHallMsg(activity).getElem()).getDuration());
		assertTrue(get("api/pay/wallet.json?uid=u1002").contains("\"wadiamond\":25"));
		// the room's balance is the wallet's
		waitFor(() -> activity.getUserInfo().payWadiamond == 25);
		assertEquals(25, activity.getUserInfo().payWadiamond);
		waitFor(() -> rankPage().contains("<li>老周 5蛙钻</li>"));
		assertTrue(rankPage().contains("<li>老周 5蛙钻</li>"));
		// and in the room's 蛙钻, which its hall shows to those entering, and to the sender at once
		assertTrue(get("api/live/info.json?lsid=l5001").contains("\"wadiamondAmount\":5"));
		assertEquals("5", ((TextView) activity.getLiveHallFragment().getView().findViewById(R.id.tv_live_wacoin)).getText().toString());

		// the IM's copy for the anchor, in the anchor's room
		TIMManager.getInstance().login("u1001", null, NOOP);
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "c5001").getMessage(1, null, new TIMValueCallBack<java.util.List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(java.util.List<TIMMessage> msgs) {
				anchorRoom.onNewMessages(msgs);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		ListView hall = anchorRoom.getLiveHallFragment().getLiveHallChatView().getListView();
		View row = hall.getAdapter().getView(hall.getAdapter().getCount() - 1, null, hall);
		assertEquals("[语音]老周 15\" 未听", ((TextView) row.findViewById(R.id.tv_hall_tip)).getText().toString());
		assertEquals("5", ((TextView) anchorRoom.getLiveHallFragment().getView().findViewById(R.id.tv_live_wacoin)).getText().toString());
		// its tap plays it with the sender's show
		row.performClick();
		WaquShow show = anchorRoom.getWaquShowHelper().getWaquShow();
		waitFor(() -> ReflectionHelpers.getField(show, "mTalker") != null);
		assertTrue(ReflectionHelpers.getField(show, "mTalker") != null);
	}

	@Test
	public void aVoiceWithTooFewDiamondsIsRefused() throws Exception {
		SignIn.as("u1004");
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		record(activity, 2);
		waitFor(() -> "蛙钻不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("蛙钻不足", ShadowToast.getTextOfLatestToast());
		assertFalse(lastHallMsg(activity).getElem() instanceof TIMSoundElem);
	}

	/** The chat input's voice part: records for the seconds given (a tap stops it before the voice gift's longest). */
	private static void record(AvLiveActivity activity, int seconds) {
		activity.getLiveHallFragment().getView().findViewById(R.id.tv_hall_chat).performClick();
		View input = child(activity.getLiveContainer(), LiveChatInputView.class);
		assertTrue(input.findViewById(R.id.tv_live_chat_voice).isShown());
		input.findViewById(R.id.tv_live_chat_voice).performClick();
		// a moment later the bar still stands, with its record button for the text
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(input.findViewById(R.id.et_live_chat).isShown());
		View recordBtn = input.findViewById(R.id.tv_live_chat_record);
		assertTrue(recordBtn.isShown());
		recordBtn.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		if (seconds < 15) {
			recordBtn.performClick();
		}
	}

	/** A message into the group: the elements given, then the sender's ext. */
	private static void send(TIMConversation group, String ext, TIMElem... elems) {
		TIMMessage msg = new TIMMessage();
		for (TIMElem e : elems) {
			msg.addElement(e);
		}
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(ext.getBytes(StandardCharsets.UTF_8));
		msg.addElement(elem);
		group.sendMessage(msg, AvLiveActivityTest.noopSent());
	}

	private static final TIMCallBack NOOP = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};
}
