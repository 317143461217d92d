package com.belvilor.android.general_video.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends are users who follow each other: a user's page asks for it (paying the anchor's price),
 * the anchor agrees in the application list, then both see each other in the friend list and the
 * user's page opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyAttendTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
		ImLoginManager.getInstance().logoutIm();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static UserInfo signIn(String uid, long payWadiamond) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		user.payWadiamond = payWadiamond;
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm(uid, "");
		idle();
		return user;
	}

	/** Opens uid's page and taps its chat button; answers the screen it starts. */
	private static Intent tapChatOnPage(String uid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", uid);
		final PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, in).setup().get();
		final com.belvilor.android.general_video.ui.extendviews.BaseTitleBar title = (com.belvilor.android.general_video.ui.extendviews.BaseTitleBar) page.findViewById(R.id.title_bar);
		// the page has the user's own info (its nickname in the title) before a tap
		waitFor(() -> title.mTitleContent.getText().length() > 0);
		title.mAction.performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void applyAgreeThenChat() throws Exception {
		UserInfo fan = signIn("u1003", 0);
		Intent apply = tapChatOnPage("u1001");
		assertEquals(ApplyAttendActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(10, apply.getIntExtra(ApplyAttendActivity.WADIAMOND, -1));

		ApplyAttendActivity applyPage = Robolectric.buildActivity(ApplyAttendActivity.class, apply).setup().get();
		TextView send = ((com.belvilor.android.general_video.ui.extendviews.BaseTitleBar) applyPage.findViewById(R.id.title_bar)).mAction;
		send.performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		fan.payWadiamond = 20;
		send.performClick();
		waitFor(() -> applyPage.isFinishing());
		assertEquals("已成功支付10蛙钻发送互相关注申请", ShadowToast.getTextOfLatestToast());
		assertEquals(10, fan.payWadiamond);

		signIn("u1001", 0);
		ApplyAttentionListActivity list = Robolectric.buildActivity(ApplyAttentionListActivity.class).setup().get();
		final ListView applies = (ListView) list.findViewById(R.id.apply_attend_list);
		waitFor(() -> applies.getAdapter() != null && applies.getAdapter().getCount() > applies.getHeaderViewsCount() + applies.getFooterViewsCount());
		// as laid out: the list below the title bar, 同意 a tap of its own
		assertTrue(applies.getTop() >= list.findViewById(R.id.title_bar).getBottom());
		Tap.on(applies.getChildAt(applies.getHeaderViewsCount() - applies.getFirstVisiblePosition()).findViewById(R.id.agree_apply_attend));
		waitFor(() -> "可以与TA私聊了，充值账户中增加10蛙钻！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可以与TA私聊了，充值账户中增加10蛙钻！", ShadowToast.getTextOfLatestToast());

		ImFriendListActivity friends = Robolectric.buildActivity(ImFriendListActivity.class).setup().get();
		final ListView friendList = (ListView) friends.findViewById(R.id.lv_relate_pl_of_pl);
		waitFor(() -> friendList.getAdapter().getCount() > friendList.getHeaderViewsCount() + friendList.getFooterViewsCount());
		ImFriend friend = (ImFriend) friendList.getAdapter().getItem(friendList.getHeaderViewsCount());
		assertEquals("u1003", friend.uid);
		// a tap on the row as laid out, below the title bar and not under the letter bar
		assertTrue(friendList.getTop() >= friends.findViewById(R.id.title_bar).getBottom());
		Tap.on(friendList.getChildAt(friendList.getHeaderViewsCount() - friendList.getFirstVisiblePosition()));
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u1003", ((UserInfo) chat.getSerializableExtra("extra_im_user")).uid);

		signIn("u1003", 0);
		Intent chatFromPage = tapChatOnPage("u1001");
		assertEquals(ChatDetailActivity.class.getName(), chatFromPage.getComponent().getClassName());
		assertEquals("u1001", ((UserInfo) chatFromPage.getSerializableExtra("extra_im_user")).uid);
		// the chat ends with the anchor's notice that they are friends now (the IM keeps what earlier tests said in it)
		ChatDetailActivity chat1003 = Robolectric.buildActivity(ChatDetailActivity.class, chatFromPage).setup().get();
		final ListView msgs = (ListView) chat1003.findViewById(R.id.home_list);
		waitFor(() -> msgs.getAdapter().getCount() > msgs.getHeaderViewsCount() + msgs.getFooterViewsCount());
		TextView notice = (TextView) msgs.getAdapter().getView(msgs.getAdapter().getCount() - msgs.getFooterViewsCount() - 1, null, msgs).findViewById(R.id.tv_msg_content);
		assertEquals("我通过了你的好友验证请求，现在我们可以开始聊天了", notice.getText().toString());
	}

	/** A guest's application is refused in the server's words (nobody could answer it), and the page stays. */
	@Test
	public void aGuestsApplicationAsksForSignIn() throws Exception {
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		ApplyAttendActivity applyPage = Robolectric.buildActivity(ApplyAttendActivity.class, tapChatOnPage("u1002")).setup().get();
		((com.belvilor.android.general_video.ui.extendviews.BaseTitleBar) applyPage.findViewById(R.id.title_bar)).mAction.performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(applyPage.isFinishing());
	}

	/** u1003 applies from u1001's page (paying her price); then u1001 is signed in. */
	private static void u1003AppliesToU1001() throws Exception {
		signIn("u1003", 20);
		ApplyAttendActivity applyPage = Robolectric.buildActivity(ApplyAttendActivity.class, tapChatOnPage("u1001")).setup().get();
		((BaseTitleBar) applyPage.findViewById(R.id.title_bar)).mAction.performClick();
		waitFor(applyPage::isFinishing);
		signIn("u1001", 0);
	}

	/** The signed-in user's applications page, once loaded: rows listed, or the empty status. */
	private static ApplyAttentionListActivity applications() throws Exception {
		ApplyAttentionListActivity page = Robolectric.buildActivity(ApplyAttentionListActivity.class).setup().get();
		LoadStatusView status = (LoadStatusView) page.findViewById(R.id.lsv_status);
		waitFor(() -> status.status == 1 || status.status == 3);
		return page;
	}

	private static int rows(ApplyAttentionListActivity page) {
		ListView list = (ListView) page.findViewById(R.id.apply_attend_list);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 清空列表: confirmed, the applications leave the page and the server; the page says it is empty */
	@Test
	public void clearingTheApplicationsEmptiesTheList() throws Exception {
		u1003AppliesToU1001();
		ApplyAttentionListActivity page = applications();
		assertEquals(1, rows(page));
		Tap.on(((BaseTitleBar) page.findViewById(R.id.title_bar)).mAction);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		LoadStatusView status = (LoadStatusView) page.findViewById(R.id.lsv_status);
		waitFor(() -> status.status == 1);
		assertEquals(1, status.status);
		assertEquals(0, rows(page));
		assertEquals(0, rows(applications()));
	}

	/** 永久忽略, with a reason: the application leaves the list and the server, and no friendship is made */
	@Test
	public void anIgnoredApplicationIsGone() throws Exception {
		u1003AppliesToU1001();
		ApplyAttentionListActivity page = applications();
		ListView list = (ListView) page.findViewById(R.id.apply_attend_list);
		Tap.on(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.ignore));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(page) == 0);
		assertEquals(0, rows(page));
		assertEquals(0, rows(applications()));
		// u1003's page still asks her to apply, not to chat
		signIn("u1003", 20);
		assertEquals(ApplyAttendActivity.class.getName(), tapChatOnPage("u1001").getComponent().getClassName());
	}

	/** 好友列表: a tap on one's own row opens one's own page (not a chat); a friend's avatar opens that friend's page */
	@Test
	public void oneselfAndAFriendsAvatarOpenTheirPages() throws Exception {
		// u1003 follows u1001 and back, and (as the list may have it) itself
		for (String pair : new String[]{"uid=u1003&auid=u1001", "uid=u1001&auid=u1003", "uid=u1003&auid=u1003"}) {
			new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?" + pair).openStream().close();
		}
		signIn("u1003", 0);
		ImFriendListActivity friends = Robolectric.buildActivity(ImFriendListActivity.class).setup().get();
		final ListView list = (ListView) friends.findViewById(R.id.lv_relate_pl_of_pl);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
		java.util.List<String> opened = new java.util.ArrayList<String>();
		for (int at = list.getHeaderViewsCount(); at < list.getHeaderViewsCount() + 2; at++) {
			String uid = ((ImFriend) list.getAdapter().getItem(at)).uid;
			android.view.View row = list.getChildAt(at - list.getFirstVisiblePosition());
			Tap.on("u1003".equals(uid) ? row.findViewById(R.id.tv_user_nickname) : row.findViewById(R.id.cir_user_pic));
			Intent page = shadowOf(friends).getNextStartedActivity();
			assertEquals(PersonalCenterActivity.class.getName(), page.getComponent().getClassName());
			opened.add(page.getStringExtra("anchorId"));
			assertEquals(uid, opened.get(opened.size() - 1));
		}
		assertTrue(opened.contains("u1003") && opened.contains("u1001"));
	}
}
