/*
 * Drives the group screens of the instant-messaging feature through Robolectric against a local
 * ApiServer stub. Before each test the user u1002 is signed in and logged into IM, and after each
 * test the stub is stopped and IM is logged out. Each test builds the activities it needs: the
 * groups list, a group's settings, its member manager and the group chat. It then acts on real
 * views and checks started intents, dialogs, toasts and membership in TIMGroupManager. Work that
 * finishes on another thread is waited for by polling while draining the main looper, through idle
 * and waitFor.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.im.activity.GroupChatSettingsActivity;
import com.belvilor.android.general_video.live.txy.im.activity.GroupMembersManagerActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.im.view.ImSendShareView;
import com.belvilor.android.stubs.ApiServer;
import com.belvilor.android.general_video.ui.widget.SlipButton;
import com.belvilor.android.general_video.live.txy.AvLiveActivityTest;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGroupsActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// The stub listens on the default port that the app's requests go to, so every test starts
		// with a fresh server.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1002");
		// idle runs the callbacks the login queued on the main looper, so each test begins with
		// the IM login already applied.
		ImLoginManager.getInstance().loginIm("u1002", "");
		idle();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Logging out here, with the drain after it, keeps one test's IM identity from carrying
		// into the next, since ImLoginManager is a shared instance.
		ImLoginManager.getInstance().logoutIm();
		idle();
	}

	/**
	 * Robolectric's main looper only advances when told to, so every wait and every step that
	 * posts to it relies on this drain.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 500 rounds of a 10 ms sleep and a looper drain, which is about five seconds plus
	 * the drain time. It returns quietly on timeout, so the assertion after the call is what
	 * fails.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** 搜群: 群名的一部分, 打完按回车, 留下名字含它的群 */
	@Test
	public void theSearchKeepsTheGroupsNamedByIt() throws Exception {
		UserGroupsActivity activity = Robolectric.buildActivity(UserGroupsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_user_group);
		// The adapter count includes header and footer views, so this threshold is on the whole
		// adapter and not only on group rows.
		waitFor(() -> list.getAdapter().getCount() > 2);
		// Adapter positions start with the header views, so the first group row sits at index
		// getHeaderViewsCount().
		ImGroupInfo first = (ImGroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		EditText search = (EditText) activity.findViewById(R.id.v_search_group);
		// The query is the first two characters of a real group name, so for a name "ABCD" the
		// query is "AB", and the cursor is placed after them before Enter submits the search.
		search.setText(first.groupName.substring(0, 2));
		search.setSelection(2);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		// Headers and footers are subtracted so the count covers only the group rows left after
		// filtering.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(first.groupId, ((ImGroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).groupId);
	}

	@Test
	public void groupsOpenTheirChatOrTheBan() throws Exception {
		final UserGroupsActivity activity = Robolectric.buildActivity(UserGroupsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_user_group);
		waitFor(() -> list.getAdapter().getCount() > 2);
		int header = list.getHeaderViewsCount();
		ImGroupInfo first = (ImGroupInfo) list.getAdapter().getItem(header);
		// The order from the stub puts g1001 first and the banned group right after it, which the
		// tap at header + 1 relies on.
		assertEquals("g1001", first.groupId);
		// A null view is enough here because the click goes through the list's item-click listener
		// by position.
		list.performItemClick(null, header, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The default of -1 makes a missing chat_type extra fail the check rather than pass as
		// zero.
		assertEquals(ChatDetailActivity.CHAT_TYPE_GROUP, chat.getIntExtra("chat_type", -1));
		// The group chat is addressed by a UserInfo whose uid carries the group id.
		assertEquals("g1001", ((UserInfo) chat.getSerializableExtra("extra_im_user")).uid);

		// a row's name stands beside its avatar, not over it
		View row = list.getChildAt(header - list.getFirstVisiblePosition());
		assertTrue(row.findViewById(R.id.tv_user_nickname).getLeft() >= row.findViewById(R.id.iv_user_avatar).getRight());
		// a tap on the banned group's row, as laid out, with its ban mark shown; the finger's drift of a few px is no pull
		Tap.on(list.getChildAt(header + 1 - list.getFirstVisiblePosition()), 3);
		// A banned group starts no chat; the dialog below is shown in its place.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		AlertDialog ban = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该群违规，已被禁言", shadowOf(ban).getTitle().toString());
	}

	@Test
	public void leavingAGroupDropsItFromTheList() throws Exception {
		// The settings screen is opened directly with the extras it reads: the group id and the
		// name to show.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupChatSettingsActivity.class)
				.putExtra("groupId", "g1001").putExtra("groupName", "小鹿的粉丝群");
		GroupChatSettingsActivity settings = Robolectric.buildActivity(GroupChatSettingsActivity.class, in).setup().get();
		// A member count of "2" on screen is the sign that the group's info has loaded; quitting
		// before that would act on an empty screen.
		waitFor(() -> "2".equals(((android.widget.TextView) settings.findViewById(R.id.tv_group_member_count)).getText().toString()));
		settings.findViewById(R.id.tv_quit_group).performClick();
		// Quitting asks for confirmation first, so the positive button of that dialog is what
		// sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Membership is read from TIMGroupManager, so the quit is checked where it was applied,
		// apart from the screen.
		assertFalse(TIMGroupManager.getInstance().getMembers("g1001").contains("u1002"));

		UserGroupsActivity groups = Robolectric.buildActivity(UserGroupsActivity.class).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.lv_user_group);
		// After the quit the adapter needs only header plus one group, so the threshold here is
		// lower than in the other tests.
		waitFor(() -> list.getAdapter().getCount() > 1);
		// An extra pause and drain let any later load settle before the group rows are counted.
		Thread.sleep(100);
		idle();
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("g1004", ((ImGroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).groupId);
	}

	/** 群主改群名: 含敏感词的名字被拒绝并提示, 别的名字成为群名 */
	@Test
	public void theOwnerRenamesTheGroupButNotWithAForbiddenWord() throws Exception {
		// The owner is u1001, so the IM session set up for u1002 is ended and replaced before the
		// settings are opened.
		ImLoginManager.getInstance().logoutIm();
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		idle();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupChatSettingsActivity.class)
				.putExtra("groupId", "g1001").putExtra("groupName", "小鹿的粉丝群");
		GroupChatSettingsActivity settings = Robolectric.buildActivity(GroupChatSettingsActivity.class, in).setup().get();
		android.widget.TextView name = (android.widget.TextView) settings.findViewById(R.id.tv_group_name);
		waitFor(() -> "2".equals(((android.widget.TextView) settings.findViewById(R.id.tv_group_member_count)).getText().toString()));
		// The first name is expected to be refused and the second accepted. Each round reopens the
		// rename dialog by tapping the name row, types into the dialog's first child EditText and
		// confirms.
		for (String typed : new String[] {"代练群", "猫友会"}) {
			Tap.on(settings.findViewById(R.id.rl_group_name));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((android.widget.EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(typed);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The latest toast is still the refusal, so the accepted rename must show no toast of its
		// own.
		assertEquals("群名称中含有敏感词，请重新输入新的名称", ShadowToast.getTextOfLatestToast());
		assertEquals("猫友会", name.getText().toString());
		// 举报 on the title bar offers the reasons; 群成员 opens the members
		Tap.on(((BaseTitleBar) settings.findViewById(R.id.title_bar)).mAction);
		// The report dialog lists exactly the report_content array, one item per reason.
		assertEquals(settings.getResources().getStringArray(R.array.report_content).length, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		Tap.on(settings.findViewById(R.id.rl_group_member));
		assertEquals(GroupMembersManagerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharedVideoShowsAsShareCardInTheGroupChatAndPlaysFromIt() throws Exception {
		Video video = new Video();
		video.wid = "w2001";
		video.title = "猫咪开门";
		// Passing a Video as extra_video puts the list in share mode, so a row click asks to
		// confirm a share instead of opening the chat.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UserGroupsActivity.class).putExtra("extra_video", video);
		UserGroupsActivity activity = Robolectric.buildActivity(UserGroupsActivity.class, in).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_user_group);
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("分享成功,好东西齐分享!", ShadowToast.getTextOfLatestToast());

		Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
				.putExtra("chat_type", ChatDetailActivity.CHAT_TYPE_GROUP).putExtra("extra_im_user", user("g1001"));
		ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class, chatIntent).setup();
		idle();
		ListView msgs = (ListView) chat.get().findViewById(R.id.home_list);
		// The adapter is unwrapped from its header wrapper so that the last position is the newest
		// message, which is the shared card.
		ListAdapter adapter = ((HeaderViewListAdapter) msgs.getAdapter()).getWrappedAdapter();
		// The cast fails if the newest message does not render as a share card.
		ImSendShareView card = (ImSendShareView) adapter.getView(adapter.getCount() - 1, null, msgs);
		// the card plays its video; the play page's answer (its code is the chat's gallery code too) leaves the chat as it was
		card.mShareContentlayout.performClick();
		// The play page is started for a result; its request code is what receiveResult uses to
		// route the answer back.
		org.robolectric.shadows.ShadowActivity.IntentForResult toPlay = shadowOf(chat.get()).getNextStartedActivityForResult();
		// The same start is also queued in the plain started-activity list, and popping it here
		// means the final check sees only starts made after the result returns.
		shadowOf(chat.get()).getNextStartedActivity();
		com.belvilor.android.general_video.ui.PlayActivity play = Robolectric.buildActivity(com.belvilor.android.general_video.ui.PlayActivity.class, toPlay.intent).setup().get();
		assertEquals("w2001", play.getCurVideo().wid);
		play.finish();
		// The play page's own result code and intent are handed back to the chat, as Android would
		// after finish.
		shadowOf(chat.get()).receiveResult(toPlay.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
		idle();
		assertEquals(null, shadowOf(chat.get()).getNextStartedActivity());
		// Driving the chat through its lifecycle ends it before tearDown stops the server.
		chat.pause().stop().destroy();
	}

	private static UserInfo user(String uid) {
		UserInfo user = new UserInfo();
		user.uid = uid;
		return user;
	}

	@Test
	public void onlyTheOwnerRemovesMembers() throws Exception {
		// The owner is u1001 while setUp signed in u1002, so this first screen is seen as a plain
		// member.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupMembersManagerActivity.class)
				.putExtra("groupId", "g1001").putExtra("ownerId", "u1001");
		// a member is offered no 删除
		GroupMembersManagerActivity members = Robolectric.buildActivity(GroupMembersManagerActivity.class, in).setup().get();
		final ListView memberList = (ListView) members.findViewById(R.id.lv_relate_pl_of_pl);
		// The wait needs at least two member rows past the headers, because the row at header + 1
		// is used later.
		waitFor(() -> memberList.getAdapter().getCount() >= memberList.getHeaderViewsCount() + 2);
		assertEquals(View.GONE, ((BaseTitleBar) members.findViewById(R.id.title_bar)).mAction.getVisibility());

		// From here the same intent is reopened as the owner, so only the signed-in identity
		// differs between the two checks.
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
		idle();
		members = Robolectric.buildActivity(GroupMembersManagerActivity.class, in).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.lv_relate_pl_of_pl);
		waitFor(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);
		TextView delete = ((BaseTitleBar) members.findViewById(R.id.title_bar)).mAction;
		assertEquals("删除", delete.getText().toString());
		// a finger's tap on 老周's row ticks him (not his person page)
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		Tap.on(row);
		// The action's label carries the number of ticked members, so one tap turns it into a
		// count of 1.
		assertEquals("删除(1)", delete.getText().toString());
		// The row is fetched again so the checkbox is read from the row as it stands after the
		// tap.
		row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.cb_group_member)).isChecked());
		// the tick stands at the right, clear of the avatar
		assertTrue(row.findViewById(R.id.cb_group_member).getLeft() > row.findViewById(R.id.iv_user_avatar).getRight());
		// The tap only ticks the member; no profile page may have been started.
		assertEquals(null, shadowOf(members).getNextStartedActivity());
		delete.performClick();
		idle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// nothing is picked any more
		assertEquals("删除", delete.getText().toString());
		assertFalse(TIMGroupManager.getInstance().getMembers("g1001").contains("u1002"));
	}

	/** u1001 says something in g1001; answers how many of its messages the signed-in u1002 has unread then. */
	private static long u1002sUnreadAfterU1001Writes() {
		// The message is sent as u1001, then the session returns to u1002, which is the identity
		// setUp left in place.
		ImLoginManager.getInstance().loginIm("u1001", "");
		TIMMessage msg = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("八点开播");
		msg.addElement(text);
		// noopSent supplies the send callback, whose outcome this helper ignores.
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").sendMessage(msg, AvLiveActivityTest.noopSent());
		ImLoginManager.getInstance().loginIm("u1002", "");
		// The drain lets the message reach u1002's conversation before the unread count is read.
		idle();
		return TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").getUnreadMessageNum();
	}

	/** g1001's settings, once its info is loaded. */
	private static GroupChatSettingsActivity settingsOfG1001() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupChatSettingsActivity.class)
				.putExtra("groupId", "g1001").putExtra("groupName", "小鹿的粉丝群");
		GroupChatSettingsActivity settings = Robolectric.buildActivity(GroupChatSettingsActivity.class, in).setup().get();
		// Returning only after the count shows "2" makes sure the switches reflect loaded group
		// info.
		waitFor(() -> "2".equals(((android.widget.TextView) settings.findViewById(R.id.tv_group_member_count)).getText().toString()));
		return settings;
	}

	private static SlipButton receiveSwitchOfG1001() throws Exception {
		return (SlipButton) settingsOfG1001().findViewById(R.id.sv_offline_notice);
	}

	/** 接收群消息 switched off: the group's messages reach the member no more, and the settings show it off; on again, they do */
	@Test
	public void theGroupsMessagesAreReceivedOnlyWhileSwitchedOn() throws Exception {
		// The unread count is taken before any toggling, so both checks compare against the same
		// baseline.
		long unread = TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1001").getUnreadMessageNum();
		SlipButton receive = receiveSwitchOfG1001();
		assertTrue(receive.isChecked());
		Tap.on(receive);
		idle();
		// While receiving is off, u1001's message must leave u1002's unread count unchanged.
		assertEquals(unread, u1002sUnreadAfterU1001Writes());

		// A fresh settings screen shows the switch state as it was stored, not the state the
		// tapped view kept in memory.
		receive = receiveSwitchOfG1001();
		assertFalse(receive.isChecked());
		Tap.on(receive);
		idle();
		// Once receiving is on again, the same kind of message adds exactly one unread message.
		assertEquals(unread + 1, u1002sUnreadAfterU1001Writes());
	}

	/** 举报 on the group's settings, a reason picked: the server takes the report of the group */
	@Test
	public void aReportOfTheGroupIsTaken() throws Exception {
		GroupChatSettingsActivity settings = settingsOfG1001();
		Tap.on(((BaseTitleBar) settings.findViewById(R.id.title_bar)).mAction);
		// Item 0 is the first report reason; picking it sends the report.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The toast appears only once the server answers, so the wait is on a toast existing at
		// all.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
	}

	/** 群资料加载失败: 对话框请重试; 服务端回来后点重试, 群资料 (人数) 再次加载出来 */
	@Test
	public void aFailedGroupInfoLoadsAgainOnRetry() throws Exception {
		// The server is down before the screen opens, so its first load of the group info fails.
		mServer.stop();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupChatSettingsActivity.class)
				.putExtra("groupId", "g1001").putExtra("groupName", "小鹿的粉丝群");
		GroupChatSettingsActivity settings = Robolectric.buildActivity(GroupChatSettingsActivity.class, in).setup().get();
		// The dialog may not exist yet while polling, hence the null check before its title is
		// read.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "群组信息加载失败,请重试!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("群组信息加载失败,请重试!", shadowOf(failed).getTitle().toString());
		TextView count = (TextView) settings.findViewById(R.id.tv_group_member_count);
		assertFalse("2".equals(count.getText().toString()));

		// A new server on the same port replaces mServer, so tearDown stops the one that is
		// running.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2".equals(count.getText().toString()));
		assertEquals("2", count.getText().toString());
		// A successful retry keeps the settings screen open and does not close it after the error.
		assertFalse(settings.isFinishing());
	}
}
