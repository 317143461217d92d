/*
 * Robolectric tests of FeedbackCenterActivity against a local ApiServer, with a default-sid user
 * signed in and a Wi-Fi network active. They reach the views by their position under the content
 * root and submit questions with a preset checked. They poll with waitFor until the list's adapter
 * changes between the session list and a conversation, then check the session rows, the messages,
 * the title's new-reply count and the Feedback outbox table. Two tests make the answer to s1's
 * conversation arrive late and check that it does not land on a conversation or a title shown
 * afterwards.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.ui.adapters.FbSessionAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackCenterActivityTest {

	/**
	 * A fresh server for each test; it is started in setUp and stopped in tearDown.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// Feedback is sent under this user's session.
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		// a device network has a type name, as on a phone
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the private field is written by reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 预设问题显示; 空反馈不存; 选了预设的反馈成为一个会话, 客服的回复未读; 点开会话看对话, 回复变为已读 */
	@Test
	public void aQuestionWithAPresetBecomesASessionWithItsReply() throws Exception {
		FeedbackCenterActivity activity = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		// Children by position: 0 title bar, 1 preset boxes, 2 list, 3 input, 5 submit button;
		// child 4 is not used. A change to the layout's order breaks these casts.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView title = ((BaseTitleBar) root.getChildAt(0)).mTitleContent;
		ViewGroup presets = (ViewGroup) root.getChildAt(1);
		ListView list = (ListView) root.getChildAt(2);
		EditText info = (EditText) root.getChildAt(3);
		Button submit = (Button) root.getChildAt(5);
		// The presets arrive from the server asynchronously; the first one is expected to read
		// "视频播放卡顿".
		waitFor(() -> presets.getChildCount() == 2);
		assertEquals("视频播放卡顿", ((CheckBox) presets.getChildAt(0)).getText().toString());

		// nothing written, nothing chosen: not stored
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// An empty submission shows a toast and leaves the outbox table empty.
		assertTrue(DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class).isEmpty());

		((CheckBox) presets.getChildAt(0)).setChecked(true);
		info.setText("播放卡顿");
		submit.performClick();
		// Waits for both the session row and the title's count, since the two can update at
		// different times.
		waitFor(() -> list.getAdapter().getCount() == 1 && "意见反馈(1条新回复)".equals(title.getText().toString()));
		FbMessageSession session = (FbMessageSession) list.getAdapter().getItem(0);
		assertEquals("播放卡顿", session.message);
		assertEquals("视频播放卡顿", session.selectedPresets);
		// One unread reply: the server's answer to the question.
		assertEquals(1, session.newCount);
		// the sent row leaves the outbox
		assertTrue(DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class).isEmpty());

		// Opening a session swaps the adapter for one holding the conversation's FbMessage rows.
		shadowOf(list).performItemClick(0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		FbMessage question = (FbMessage) list.getAdapter().getItem(0);
		FbMessage reply = (FbMessage) list.getAdapter().getItem(1);
		assertEquals("播放卡顿", question.message);
		// owner 1 marks the user's own question and 0 marks the reply.
		assertEquals(1, question.owner);
		assertEquals(0, reply.owner);
		assertEquals("请在设置里换成流畅清晰度, 或换一个网络再试", reply.message);
		// 自己的问题在右边, 客服的回复在左边, 每行只显示自己的那一侧
		waitFor(() -> list.getChildCount() == 2);
		View mine = list.getChildAt(0).findViewById(R.id.tv_right_fb_reply_content);
		int[] at = new int[2];
		mine.getLocationInWindow(at);
		int[] listAt = new int[2];
		list.getLocationInWindow(listAt);
		// The right bubble's right edge meets the list's right edge: with the list at x 0 and 480
		// wide, the bubble's x plus its width must be 480.
		assertEquals(listAt[0] + list.getWidth(), at[0] + mine.getWidth());
		assertFalse(list.getChildAt(1).findViewById(R.id.tv_right_fb_reply_content).isShown());

		// the title bar's back, as the phone's: to the sessions
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mImageLogo.performClick();
		assertFalse(activity.isFinishing());
		// After the conversation was read, the session's newCount falls back to 0.
		waitFor(() -> list.getAdapter() instanceof FbSessionAdapter && ((FbMessageSession) list.getAdapter().getItem(0)).newCount == 0);
		assertEquals("意见反馈", title.getText().toString());
	}

	/** 会话的迟到回答(慢网)不落在之后打开的会话上 */
	@Test
	public void aConversationsLateAnswerStaysOutOfTheNextOpened() throws Exception {
		ListView list = askTwoAndLeaveTheFirstBeforeItsAnswer();
		// s2 is opened while s1's answer is still outstanding.
		shadowOf(list).performItemClick(sessionRow(list, "s2"));
		pastTheLateAnswer();
		// Only s2's question and reply are shown; s1's late messages were dropped.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第二个问题", ((FbMessage) list.getAdapter().getItem(0)).message);
	}

	/** 丢下的迟到回答, 它的新回复数也不留在标题上 */
	@Test
	public void aDroppedLateAnswersCountStaysOutOfTheTitle() throws Exception {
		ListView list = askTwoAndLeaveTheFirstBeforeItsAnswer();
		pastTheLateAnswer();
		// s2 opened (its reply read on the server) and left before its answer
		shadowOf(list).performItemClick(sessionRow(list, "s2"));
		// Gives s2's conversation request time to reach the server before the test leaves it.
		Thread.sleep(500);
		((BaseTitleBar) ((ViewGroup) list.getParent()).getChildAt(0)).mImageLogo.performClick();
		waitFor(() -> list.getAdapter() instanceof FbSessionAdapter);
		// The late answer arrives while the session list is shown; the title must carry no count.
		pastTheLateAnswer();
		assertEquals("意见反馈", ((BaseTitleBar) ((ViewGroup) list.getParent()).getChildAt(0)).mTitleContent.getText().toString());
	}

	/** 两个问题, 各选了预设(各有一条未读回复); 慢网下点开第一个会话, 回答到来前回到会话列表. 返回会话列表 */
	private ListView askTwoAndLeaveTheFirstBeforeItsAnswer() throws Exception {
		FeedbackCenterActivity activity = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup presets = (ViewGroup) root.getChildAt(1);
		ListView list = (ListView) root.getChildAt(2);
		waitFor(() -> presets.getChildCount() == 2);
		// sessions is declared inside the loop so that the lambda below captures one fixed value
		// per pass.
		for (String question : new String[] {"第一个问题", "第二个问题"}) {
			int sessions = list.getAdapter().getCount();
			((CheckBox) presets.getChildAt(0)).setChecked(true);
			((EditText) root.getChildAt(3)).setText(question);
			root.getChildAt(5).performClick();
			// Each submission adds exactly one session row.
			waitFor(() -> list.getAdapter().getCount() == sessions + 1);
		}

		// From here on the server answers s1's conversation request late; pastTheLateAnswer waits
		// beyond that delay.
		PlayActivityTest.answerLate(mServer, "sessId=s1");
		shadowOf(list).performItemClick(sessionRow(list, "s1"));
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mImageLogo.performClick();
		// Back on the session list, with s2's row present for the callers to click.
		waitFor(() -> list.getAdapter() instanceof FbSessionAdapter && sessionRow(list, "s2") >= 0);
		return list;
	}

	/** 3 s: past the late answer */
	private static void pastTheLateAnswer() throws InterruptedException {
		// 30 steps of 100 ms make 3 s; the main looper is idled at each step so that results are
		// delivered as they arrive.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The row of the session with this sessId, or -1 when no row has it.
	 */
	private static int sessionRow(ListView list, String sessId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (sessId.equals(((FbMessageSession) list.getAdapter().getItem(i)).sessId)) {
				return i;
			}
		}
		return -1;
	}
}
