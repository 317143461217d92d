package com.belvilor.android.general_video.live.txy;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.fragment.BaseGiftFragment;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.general_video.live.txy.view.LiveRedPackView;
import com.belvilor.android.general_video.live.txy.view.StampDragViewContainer;
import com.belvilor.android.general_video.live.txy.view.StampGiftView;
import com.belvilor.android.general_video.live.view.LiveKissView;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveGiftTest {

	private ApiServer mServer;
	private AvLiveActivity mActivity;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1003";
		user.nickName = "阿青";
		user.level = 3;
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm("u1003", "");
	}

	@After
	public void tearDown() {
		// the room leaves the group's listeners, as when it closes
		TIMManager.getInstance().removeMessageListener(mActivity);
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

	private static void tapGift(LiveGiftBoardView board, String tabId, String giftId) {
		GridView grid = (GridView) board.getPage(tabId).getView().findViewById(R.id.gv_page_gift);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (giftId.equals(((LiveGift) adapter.getItem(i)).giftId)) {
				adapter.getView(i, null, grid).performClick();
			}
		}
	}

	private static View child(android.view.ViewGroup parent, Class<?> type) {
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
		try (InputStream in = new URL("http://127.0.0.1:" + mServer.getPort() + "/m/live/top.html?type=wadiamond&lsid=l5001").openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}

	@Test
	public void sentGiftTakesDiamondsPlaysAndShowsInTheRank() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		tapGift(board, "default", "g3");
		board.findViewById(R.id.tv_gift_send).performClick();
		waitFor(() -> activity.getGiftContainer().getChildCount() > 0);

		assertTrue(activity.getGiftContainer().getChildAt(0) instanceof LiveKissView);
		assertEquals("阿青 送了1个么么哒", lastHallMsg(activity).getIMUserInfo().data);
		assertEquals("蛙钻: 7", ((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString());
		assertTrue(rankPage().contains("<li>阿青 5蛙钻</li>"));
	}

	@Test
	public void tooFewDiamondsAskToRechargeAndAGuestToSignIn() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		tapGift(board, "default", "g2");
		board.findViewById(R.id.tv_gift_send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("蛙钻不足，是否去充值?", ((TextView) dialog.findViewById(R.id.live_dialog_message)).getText().toString());
		dialog.findViewById(R.id.tv_positive).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rankPage().contains("<ol></ol>"));

		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		board.findViewById(R.id.tv_gift_send).performClick();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void redPackIsGrabbedOnceForAShare() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		waitFor(() -> "蛙钻: 12".equals(((TextView) board.findViewById(R.id.tv_my_wadiamond)).getText().toString()));
		tapGift(board, "default", "g4");
		board.findViewById(R.id.tv_gift_send).performClick();
		View layer = activity.getLiveHallFragment().getPkRedPkgLayout();
		waitFor(() -> layer.findViewById(R.id.llayout_red_pack) != null && layer.findViewById(R.id.llayout_red_pack).isShown());
		LiveRedPackView redPack = (LiveRedPackView) ((android.view.ViewGroup) layer).getChildAt(0);
		assertEquals("抢蛙钻", ((TextView) redPack.findViewById(R.id.tv_grab_red_pkg)).getText().toString());

		redPack.findViewById(R.id.llayout_red_pack).performClick();
		waitFor(() -> "抢到2蛙钻".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢到2蛙钻", ShadowToast.getTextOfLatestToast());
		waitFor(() -> Session.getInstance().getCurUserInfo().payWadiamond == 8);
		assertEquals(8, Session.getInstance().getCurUserInfo().payWadiamond);

		// the same red pack again
		activity.startGiftAnimate(lastHallMsg(activity).getIMUserInfo());
		redPack.findViewById(R.id.llayout_red_pack).performClick();
		waitFor(() -> "你已经抢过这个红包了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("你已经抢过这个红包了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stampIsPlacedAndSent() throws Exception {
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);
		LiveGiftBoardView board = openBoard(activity, "default");
		tapGift(board, "default", "g5");
		assertTrue(board.getParent() == null);
		android.view.ViewGroup container = activity.getLiveContainer();
		((android.view.ViewGroup) child(container, StampDragViewContainer.class)).getChildAt(0).performClick();
		android.view.ViewGroup hall = (android.view.ViewGroup) activity.getLiveHallFragment().getView();
		waitFor(() -> child(hall, StampGiftView.class) != null);
		assertTrue(child(hall, StampGiftView.class).isShown());
		assertEquals("阿青 送了1个图章", lastHallMsg(activity).getIMUserInfo().data);
	}
}
