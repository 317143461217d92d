/*
 * Exercises the message list page against the stub ApiServer on its default port. A signed-out
 * start sends the user to login. A signed-in start loads that user's messages into the adapter,
 * which is read by reflection, and item clicks drive a comment reply, a playlist rename, a web
 * notice, the income bill and a live's diamond income. The private-message dialog is also covered,
 * hosted on a minimal BaseActivity. setUp logs out, so every test starts signed out and signs in
 * only through login or SignIn. The expected counts, 4 for u1003 and 1 for u1001, depend on the
 * signed-in uid.
 */
package com.belvilor.android.general_video.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.general_video.pgc.view.UserMsgDialog;
import com.belvilor.android.general_video.ui.adapters.UserMsgAdapter;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserMsgActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// The server must be up before any page is built, because pages request their data during
		// setup; logging out clears any session left by an earlier test.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().logout();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Keeps the default sid user and replaces only its uid, which selects whose messages the
	 * server returns.
	 */
	private static void login(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
	}

	/** 没登录先去登录; 登录后列出给我的消息: 回复一条评论, 改趣单名, 收益去账单 */
	@Test
	public void messagesAreListedAndTheirActionsRun() throws Exception {
		UserMsgActivity guest = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		// With no session the page does not list messages and starts the login page instead.
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login("u1003");
		UserMsgActivity activity = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		// The adapter is read by field name, so renaming msgAdapter breaks this at run time, not
		// at compile time.
		UserMsgAdapter adapter = ReflectionHelpers.getField(activity, "msgAdapter");
		ListView list = (ListView) activity.findViewById(R.id.slv_msg);
		// Messages arrive asynchronously, so waitFor polls until all four are in the adapter.
		waitFor(() -> adapter.getCount() == 4);
		// List positions count the header views first, so adapter index i is clicked at position
		// header + i.
		int header = list.getHeaderViewsCount();
		UserMsgContent.UserMsg reply = adapter.getList().get(3);
		assertEquals("opinion_r", reply.action);
		assertEquals("先练小横按", reply.memberComment.comment.content);

		// a reply to the comment: too short, then sent
		list.performItemClick(null, header + 3, 0);
		// The comment input is shown through a posted message, so the main looper is drained
		// before its visibility is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llayout_comment_input).getVisibility());
		EditText input = (EditText) activity.findViewById(R.id.et_comment);
		// The hint names the commenter of the message being answered.
		assertEquals("回复 老周：", input.getHint().toString());
		input.setText("好");
		activity.findViewById(R.id.tv_send_comment).performClick();
		// A one-character reply is rejected on the client with a toast, and the input stays open.
		assertEquals("回复不能少于2个字", ShadowToast.getTextOfLatestToast());
		input.setText("谢谢指点");
		activity.findViewById(R.id.tv_send_comment).performClick();
		// After a successful send the input row hides; waiting on that covers the server round
		// trip before the toast is read.
		waitFor(() -> activity.findViewById(R.id.llayout_comment_input).getVisibility() == View.GONE);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// the playlist's new name waits for review
		list.performItemClick(null, header + 2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rename field is taken as the dialog view's second child, so a change in the dialog's
		// layout order breaks this lookup.
		EditText name = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
		assertEquals("请输入新趣单名称", name.getHint().toString());
		name.setText("周末合集");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation comes back from the server, so the test polls for the toast instead of
		// reading it straight away.
		waitFor(() -> "修改成功,等待审核".equals(ShadowToast.getTextOfLatestToast()));

		// a notice with a page opens it
		list.performItemClick(null, header + 1, 0);
		assertEquals(CommonWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Position header + 0 is the income message; it opens the bill page with "bill_type" set
		// to TYPE_INCOME.
		list.performItemClick(null, header, 0);
		android.content.Intent bill = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserBillActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals(UserBillActivity.TYPE_INCOME, bill.getStringExtra("bill_type"));
	}

	/** 没登录先去登录; 登录成功回来就列出给我的消息, 不再去登录 */
	@Test
	public void messagesAreListedOnComingBackSignedIn() throws Exception {
		UserMsgActivity activity = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		// Signs in while the page is open; the page then lists messages itself, and no further
		// start is left pending on it.
		SignIn.byQq(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		UserMsgAdapter adapter = ReflectionHelpers.getField(activity, "msgAdapter");
		waitFor(() -> adapter.getCount() == 4);
	}

	/** 收到蛙钻的消息打开那场直播的收益 */
	@Test
	public void aDiamondNoticeOpensTheLivesIncome() throws Exception {
		login("u1001");
		UserMsgActivity activity = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		UserMsgAdapter adapter = ReflectionHelpers.getField(activity, "msgAdapter");
		ListView list = (ListView) activity.findViewById(R.id.slv_msg);
		waitFor(() -> adapter.getCount() == 1);
		// the pull header takes no room until pulled; a short pull down that starts on the notice opens nothing
		assertEquals(0, list.getChildAt(0).getHeight());
		View row = list.getChildAt(list.getHeaderViewsCount());
		// A short downward drag that starts 10 px inside the first row; idling for a second lets
		// any delayed click settle, and no page may start.
		PlayActivityTest.swipe(list, 50, row.getTop() + 10, 0, 40, 4);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The income page is built from the exact intent the click produced; its text begins with
		// the live's name, then a newline and the diamond label.
		LiveDiamondIncomeActivity income = Robolectric.buildActivity(LiveDiamondIncomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView text = (TextView) income.findViewById(R.id.tv_diamond_income);
		waitFor(() -> text.getText().toString().startsWith("夜聊\n蛙钻 "));
	}

	/** 私信: 空的不发, 发出去的对话框收起 */
	@Test
	public void aPrivateMessageIsSent() throws Exception {
		login("u1003");
		HomeAdapterHost host = Robolectric.buildActivity(HomeAdapterHost.class).setup().get();
		UserMsgDialog dialog = new UserMsgDialog(host);
		dialog.showDialog("u1001", "test");
		dialog.findViewById(R.id.tv_positive).performClick();
		// An empty message is refused with a toast before anything is sent.
		assertEquals("私信内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.ed_msg_content)).setText("你好");
		dialog.findViewById(R.id.tv_positive).performClick();
		// The dialog closes only after the send completes, so closing marks the end of the
		// request.
		waitFor(() -> !dialog.isShowing());
		assertEquals("私信已发送", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A bare BaseActivity subclass that gives the dialog a host with "test" as its refer.
	 */
	public static class HomeAdapterHost extends BaseActivity {
		@Override
		public String getRefer() {
			return "test";
		}
	}
}
