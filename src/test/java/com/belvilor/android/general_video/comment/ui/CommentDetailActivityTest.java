/*
 * Drives CommentDetailActivity under Robolectric against a local ApiServer that is started before
 * each test and stopped after it. Each test starts logged out. The first test opens the page on a
 * bare comment and waits for its replies to load. It sends a reply first as a guest and then
 * signed in, then checks that tapping a reply retargets the input hint and that a reply's portrait
 * starts PersonalCenterActivity. The second test replies to a reply as one user, signs in as
 * another, and follows the resulting message from MyMsgActivity back into the thread. Views are
 * reached by child index and private fields through ReflectionHelpers, so layout changes or field
 * renames break these tests.
 */
package com.belvilor.android.general_video.comment.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.ui.MyMsgActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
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

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

	/**
	 * One server per test, stopped in tearDown so the port is free for the next test.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Clears any session left by an earlier test; the first test's guest send relies on being
		// logged out to get the server's not-signed-in toast.
		Session.getInstance().logout();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Signs in as the given uid, with the other user fields taken from UserUtil's default user
	 * info.
	 */
	private static void login(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
	}

	/** 一条评论的回复; 回复它, 回复列表里就有; 点一条回复, 输入条改为回复那一条 */
	@Test
	public void repliesAreListedAndAnswered() throws Exception {
		// Only the id, nickname and floor are set; the page must fetch the comment's replies from
		// the server by this id.
		Comment c1 = new Comment();
		c1.id = "c1";
		c1.nickName = "老周";
		c1.floor = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
		intent.putExtra("extra_comment", c1);
		CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		// The title counts the replies and is read through the activity's private mTitleBar field.
		assertEquals("详情(1条回复)", ((BaseTitleBar) ReflectionHelpers.getField(activity, "mTitleBar")).mTitleContent.getText().toString());
		CommentListView comments = (CommentListView) activity.findViewById(R.id.lsv_comments);
		// CommentListView's first child is the list and its second child is the send bar; the test
		// depends on that order.
		ListView list = (ListView) comments.getChildAt(0);
		// The list loads asynchronously; waitFor polls until both expected items are present, with
		// the reply at position 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("趁它睡着剪试试", ((CardContent.Card) list.getAdapter().getItem(1)).comment.currentComment.content);

		ViewGroup send = (ViewGroup) comments.getChildAt(1);
		EditText input = (EditText) send.getChildAt(0);
		// The hint is built from the opened comment's nickname, so a reply goes to the comment
		// itself until another target is chosen.
		assertEquals("回复 老周：", input.getHint().toString());
		// not signed in: the server's answer shows
		input.setText("两个人也按不住");
		// The guest send must not clear the input: the signed-in click below sends the same text
		// still sitting in the box.
		send.getChildAt(1).performClick();
		waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));

		login("u1003");
		send.getChildAt(1).performClick();
		// A successful send appends the new reply, so the count goes from 2 to 3 with it at
		// position 2.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("两个人也按不住", ((CardContent.Card) list.getAdapter().getItem(2)).comment.currentComment.content);

		// getView builds a fresh row for position 1; clicking it should switch the reply target to
		// that reply's writer.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("回复 小鹿：", input.getHint().toString());
		// its writer's portrait opens her page
		ViewGroup reply = (ViewGroup) list.getAdapter().getView(1, null, list);
		((ViewGroup) reply.getChildAt(0)).getChildAt(0).performClick();
		// getNextStartedActivity returns the intent most recently passed to startActivity on this
		// activity.
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 回复一条回复: 那条回复的作者在评论我的里看到, 点开是整个回复串, 有这条回复 */
	@Test
	public void aReplyToAReplyReachesItsWriter() throws Exception {
		// The reply is written as u1003; the recipient is checked later under a different uid.
		login("u1003");
		Comment c1 = new Comment();
		c1.id = "c1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
		intent.putExtra("extra_comment", c1);
		CommentListView comments = (CommentListView) Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get().findViewById(R.id.lsv_comments);
		ListView list = (ListView) comments.getChildAt(0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Clicking the existing reply makes it the target, so the new text answers that reply
		// rather than the top comment.
		list.getAdapter().getView(1, null, list).performClick();
		ViewGroup send = (ViewGroup) comments.getChildAt(1);
		((EditText) send.getChildAt(0)).setText("两个人也按不住");
		send.getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);

		// Switching the session to the reply's writer before opening MyMsgActivity makes the
		// messages list load for that user.
		login("u1001");
		MyMsgActivity msgs = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		// The first fragment of MyMsgActivity's private mFragments array is the tab expected to
		// hold the reply message.
		BaseFragment tab = ((BaseFragment[]) ReflectionHelpers.getField(msgs, "mFragments"))[0];
		// Polls until the tab has a view and its adapter has at least one message.
		waitFor(() -> tab.getView() != null && ((AbsCardAdapter) ReflectionHelpers.getField(tab, "mAdapter")).getCount() > 0);
		AbsCardAdapter adapter = ReflectionHelpers.getField(tab, "mAdapter");
		assertEquals("阿青 回复了你的评论", ((UserMsgContent.UserMsg) adapter.getItem(0)).title);
		ListView msgList = (ListView) tab.getView().findViewById(R.id.lv_my_kept);
		// Header views shift the positions, so the first message row sits at
		// getHeaderViewsCount().
		msgList.performItemClick(null, msgList.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(msgs).getNextStartedActivity();
		// The intent from the message opens a new detail page, which must load the whole thread
		// with the new reply at position 2.
		CommentDetailActivity page = Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get();
		ListView thread = (ListView) ((CommentListView) page.findViewById(R.id.lsv_comments)).getChildAt(0);
		waitFor(() -> thread.getAdapter().getCount() == 3);
		assertEquals("两个人也按不住", ((CardContent.Card) thread.getAdapter().getItem(2)).comment.currentComment.content);
		// headed by the comment that the thread answers, and counting the thread's replies
		TextView head = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mCommentHeaderView"), "mContentTv");
		assertEquals("我家猫剪指甲要两个人按着", head.getText().toString());
		assertEquals("详情(2条回复)", ((BaseTitleBar) ReflectionHelpers.getField(page, "mTitleBar")).mTitleContent.getText().toString());
	}
}
