/*
 * Robolectric tests of the conversation list pages, the group notices page and group joining, run
 * against ApiServer with IM signed in through ImLoginManager. signIn switches both the Session
 * user and the IM login, so one test plays both sides of a chat by signing in in turn. Rows are
 * located with find, by ImMessageConversation type and name, and indexOf, by identity; a row's
 * view is the list child at its index minus the first visible position. Asynchronous loads are
 * polled with waitFor, and tests that join groups quit them again since IM data persists across
 * tests.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.live.txy.im.activity.ConverSitionListActivity;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImConversationListActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Signs out of IM; the Session user stays as the last signIn left it.
		ImLoginManager.getInstance().logoutIm();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 500 times, 10 ms apart, about 5 s, idling each time; it returns silently when
	 * time runs out, leaving the caller's next assertion to fail.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * u1002 gets the nickname "老周" and any other uid its own uid, which is the display name the
	 * peer's list shows later.
	 */
	private static void signIn(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		user.nickName = "u1002".equals(uid) ? "老周" : uid;
		Session.getInstance().login(user);
		ImLoginManager.getInstance().loginIm(uid, "");
		idle();
	}

	/**
	 * Returns the first ImMessageConversation whose type and name both match, skipping other
	 * items; null when none does.
	 */
	private static ImMessageConversation find(ListView list, String type, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ImMessageConversation && type.equals(((ImMessageConversation) item).getType())
					&& name.equals(((ImMessageConversation) item).getName())) {
				return (ImMessageConversation) item;
			}
		}
		return null;
	}

	@Test
	public void sentMessageShowsInBothSidesLists() throws Exception {
		signIn("u1002");
		ChatDetailActivity.invoke(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, "u1004", "禁播用户", "test");
		Intent in = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ChatDetailActivity> chatController = Robolectric.buildActivity(ChatDetailActivity.class, in).setup();
		ChatDetailActivity chat = chatController.get();
		idle();
		((EditText) chat.findViewById(R.id.et_msg_input)).setText("在吗");
		chat.findViewById(R.id.tv_send_msg).performClick();
		idle();

		// The list is built after the send; waitFor covers its asynchronous load.
		ImConversationListActivity mine = Robolectric.buildActivity(ImConversationListActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.home_list);
		waitFor(() -> find(list, "c_c2c", "u1004") != null);
		assertNotNull(find(list, "c_feedBack", "意见反馈"));
		ImMessageConversation con = find(list, "c_c2c", "u1004");
		assertNotNull(con);
		// as laid out: names beside the avatar, the message below the name; a tap on the row opens the chat
		View sys = list.getChildAt(indexOf(list, find(list, "c_feedBack", "意见反馈")) - list.getFirstVisiblePosition());
		View row = list.getChildAt(indexOf(list, con) - list.getFirstVisiblePosition());
		// Layout checks: the name starts at or right of the avatar's right edge, and the content
		// starts at or below the name's bottom.
		assertTrue(sys.findViewById(R.id.tv_msg_name).getLeft() >= sys.findViewById(R.id.iv_msg_avatar).getRight());
		assertTrue(row.findViewById(R.id.tv_msg_name).getLeft() >= row.findViewById(R.id.iv_msg_avatar).getRight());
		assertTrue(row.findViewById(R.id.tv_msg_content).getTop() >= row.findViewById(R.id.tv_msg_name).getBottom());
		Tap.on(row);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
		// -1 as default makes a missing chat_type extra fail the check.
		assertEquals(ChatDetailActivity.CHAT_TYPE_C2C, open.getIntExtra("chat_type", -1));

		// Signed in as u1004, the receiving side is checked in ConverSitionListActivity.
		signIn("u1004");
		ActivityController<ConverSitionListActivity> theirsController = Robolectric.buildActivity(ConverSitionListActivity.class).setup();
		ConverSitionListActivity theirs = theirsController.get();
		final ListView other = (ListView) theirs.findViewById(R.id.home_list);
		waitFor(() -> find(other, "c_c2c", "u1002") != null);
		ImMessageConversation got = find(other, "c_c2c", "u1002");
		assertEquals("老周", got.getDisplayUserName());
		// At least one rather than exactly one, so it holds if the conversation already had unread
		// messages.
		assertTrue(got.getUnRead() >= 1);
		// 忽略未读 marks every conversation read
		((BaseTitleBar) theirs.findViewById(R.id.layer_title_bar)).mAction.performClick();
		// Both the row object and IM's own conversation report zero unread.
		assertEquals(0, got.getUnRead());
		assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u1002").getUnreadMessageNum());
		// u1004 answers from the chat the row opens: back in the list, the newest message is its own, the name still the peer's
		other.performItemClick(null, indexOf(other, got), 0);
		ActivityController<ChatDetailActivity> replyController = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(theirs).getNextStartedActivity()).setup();
		((EditText) replyController.get().findViewById(R.id.et_msg_input)).setText("在");
		replyController.get().findViewById(R.id.tv_send_msg).performClick();
		idle();
		// pause then resume makes the list load again, replacing its row objects.
		theirsController.pause().resume();
		// Waits for a row that is a different object from got, showing the reload happened, with
		// the peer's name kept.
		waitFor(() -> find(other, "c_c2c", "u1002") != null && find(other, "c_c2c", "u1002") != got
				&& "老周".equals(find(other, "c_c2c", "u1002").getDisplayUserName()));
		ImMessageConversation answered = find(other, "c_c2c", "u1002");
		// isSelf: the newest message is u1004's own reply.
		assertTrue(answered.getMessage().isSelf());
		assertEquals("老周", answered.getDisplayUserName());
		// These controllers are destroyed here since no tearDown list holds them.
		replyController.pause().stop().destroy();
		theirsController.pause().stop().destroy();
		chatController.pause().stop().destroy();
	}

	/** Joining a fan group the server does not know: the join says the group info failed, and asks for no join reason */
	@Test
	public void joiningAGroupTheServerDoesNotKnowFails() throws Exception {
		signIn("u1003");
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// g9999 is a group the server does not know.
		new JoinGroupTask().joinOrOpenGroup(host, "g9999");
		waitFor(() -> "获取群组信息失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// only the loading dialog was shown, and it is gone
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Matches by identity, not equals, so a reloaded row with the same content is not found; -1
	 * when absent.
	 */
	private static int indexOf(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == item) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void ownerLetsAnApplicantIntoTheGroup() throws Exception {
		// the owner's notices are empty at first
		signIn("u1001");
		ActivityController<GroupTipsListActivity> tipsController = Robolectric.buildActivity(GroupTipsListActivity.class).setup();
		GroupTipsListActivity tips = tipsController.get();
		final ListView list = (ListView) tips.findViewById(R.id.home_list);
		// Waits until the status view's status field equals 1 before another user signs in.
		waitFor(() -> ((LoadStatusView) tips.findViewById(R.id.lsv_status)).status == 1);

		signIn("u1003");
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// u1003 is not a member, so joining leads to the 申请加群 dialog, whose positive button
		// submits the application.
		new JoinGroupTask().joinOrOpenGroup(host, "g1001");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "申请加群".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// back with the owner, a tap on the empty notices loads them again: the application is there
		signIn("u1001");
		// Tapping the status view makes the notices load again.
		Tap.on(tips.findViewById(R.id.lsv_status));
		// Waits until the adapter holds more than its headers and footers, that is, at least one
		// notice.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first notice row's tv_msg_action button admits the applicant.
		Tap.on(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.tv_msg_action));
		// Membership is read from TIMGroupManager.getMembers.
		waitFor(() -> TIMGroupManager.getInstance().getMembers("g1001").contains("u1003"));
		assertTrue(TIMGroupManager.getInstance().getMembers("g1001").contains("u1003"));
		// the notices' title bar opens the group conversations
		((BaseTitleBar) org.robolectric.util.ReflectionHelpers.getField(tips, "mTitleBar")).rightView.performClick();
		assertEquals(GroupConverSitionListActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
		// and its back arrow closes it
		((BaseTitleBar) org.robolectric.util.ReflectionHelpers.getField(tips, "mTitleBar")).backView.performClick();
		assertTrue(tips.isFinishing());
		tipsController.pause().stop().destroy();
		// the applicant leaves again: later tests find the group as the data has it
		signIn("u1003");
		// u1003 quits so g1001's membership is back to what later tests expect; idle runs the
		// quit's callbacks.
		TIMGroupManager.getInstance().quitGroup("g1001", new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
		idle();
	}

	/** A long press on a chat's row offers its deletion: confirmed (确定), the chat leaves the list and its messages the phone */
	@Test
	public void aLongPressedChatIsDeleted() throws Exception {
		signIn("u1002");
		ChatDetailActivity.invoke(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, "u1004", "禁播用户", "test");
		ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class,
				shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		((EditText) chat.get().findViewById(R.id.et_msg_input)).setText("在吗");
		chat.get().findViewById(R.id.tv_send_msg).performClick();
		idle();
		// The chat is destroyed before the list opens, since no tearDown list holds it.
		chat.pause().stop().destroy();

		ImConversationListActivity mine = Robolectric.buildActivity(ImConversationListActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.home_list);
		waitFor(() -> find(list, "c_c2c", "u1004") != null);
		int at = indexOf(list, find(list, "c_c2c", "u1004"));
		// Calls the long-click listener directly with the row's child view and position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
		// The negative button is the one that confirms the deletion here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(find(list, "c_c2c", "u1004"));
		assertNotNull(find(list, "c_feedBack", "意见反馈"));
		// the phone's IM keeps no conversation with u1004
		for (long i = 0; i < TIMManager.getInstance().getConversationCount(); i++) {
			assertTrue(!"u1004".equals(TIMManager.getInstance().getConversationByIndex(i).getPeer()));
		}
	}

	/** The list's own rows open their pages (蛙趣小助手 its messages, 群消息 the group notices), a long press on them too, deleting nothing; 群组 opens the groups */
	@Test
	public void theFixedRowsAndGroupsOpenTheirPages() throws Exception {
		signIn("u1002");
		ImConversationListActivity mine = Robolectric.buildActivity(ImConversationListActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.home_list);
		// Waits for the 群消息 row; the helper row is taken to be present by then.
		waitFor(() -> find(list, "c_system", "群消息") != null);
		int helper = indexOf(list, find(list, "c_waqu_system", "蛙趣小助手"));
		Tap.on(list.getChildAt(helper - list.getFirstVisiblePosition()));
		assertEquals(com.belvilor.android.general_video.ui.UserMsgActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		int notices = indexOf(list, find(list, "c_system", "群消息"));
		Tap.on(list.getChildAt(notices - list.getFirstVisiblePosition()));
		assertEquals(GroupTipsListActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// A long press on the notices row opens the same page, shows no dialog and keeps the row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, notices, 0);
		assertEquals(GroupTipsListActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(find(list, "c_system", "群消息"));
		((BaseTitleBar) mine.findViewById(R.id.layer_title_bar)).mAction3.performClick();
		assertEquals(UserGroupsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}
}
