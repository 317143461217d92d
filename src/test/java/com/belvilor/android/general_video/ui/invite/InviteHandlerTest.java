/*
 * Follows InviteHandler.openInvite through the screens it chooses as the session and stored data
 * change. The default user gets the login screen and a real user gets the rules. Once an unread
 * answer is stored, the unread info screen opens, and after that the summary. The stub API server
 * on its default port backs the summary's counts and code list. The start helper builds an
 * activity and drains the main looper for about a second, and root returns the first child of the
 * content view, whose children the tests read by index. A second test stores an invite-code answer
 * without codes and checks the summary's code line.
 */
package com.belvilor.android.general_video.ui.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ui.LoginActivity;
import com.belvilor.android.general_video.ui.invite.handler.InviteCodeHandler;
import com.belvilor.android.general_video.ui.invite.handler.InviteHandler;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteHandlerTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * A throwaway activity launches the flow, and the returned intent names the screen chosen;
	 * that screen is not started here.
	 */
	private static Intent opened() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		InviteHandler.openInvite(from);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * A fixed 100 rounds of 10 ms, about one second, to let the new activity's requests come back.
	 */
	private static <T extends Activity> T start(Class<T> clazz) throws InterruptedException {
		T activity = Robolectric.buildActivity(clazz).setup().get();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static ViewGroup root(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void invitesOpenLoginThenRulesThenUnreadThenTheSummary() throws Exception {
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		// The default sid user is sent to login, unlike the real uid that follows.
		assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());

		UserInfo user = new UserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
		assertEquals(InviteRuleActivity.class.getName(), opened().getComponent().getClassName());
		InviteRuleActivity rule = start(InviteRuleActivity.class);
		assertTrue(((TextView) root(rule).getChildAt(1)).getText().toString().startsWith("每个邀请码"));

		// A stored unread answer with one entry, which appears as the unread list's single row.
		PrefsUtil.saveStringPrefs("flag_unread_info_data", "{\"datas\":[{\"code\":\"X\",\"body\":\"小鹿\",\"rate\":\"0.5\",\"recomNum\":\"1\"}]}");
		assertEquals(InviteUnreadInfoActivity.class.getName(), opened().getComponent().getClassName());
		InviteUnreadInfoActivity unread = start(InviteUnreadInfoActivity.class);
		assertEquals(1, ((ListView) root(unread).getChildAt(1)).getAdapter().getCount());

		// read once: the summary next, as the server counts it
		assertEquals(InviteSummaryActivity.class.getName(), opened().getComponent().getClassName());
		// The codes are refreshed before the count is read.
		InviteCodeHandler.refreshCodeSyc();
		// of the three codes (INV1003A-C) the invites used two
		assertEquals(1, InviteCodeHandler.getInviteCodeCount());
		InviteSummaryActivity summary = start(InviteSummaryActivity.class);
		ViewGroup page = root(summary);
		// The summary text is built from the server's counts.
		assertEquals("已邀请3人, 可用邀请码1个, 即时奖励30, 兴趣命中30, 可兑换45", ((TextView) page.getChildAt(1)).getText().toString());
		// On the summary page, child 1 is the text line, child 3 holds the switch buttons and
		// child 4 is the list.
		ListView list = (ListView) page.getChildAt(4);
		assertEquals(2, list.getAdapter().getCount());
		((ViewGroup) page.getChildAt(3)).getChildAt(1).performClick();
		// Waits another second after the click for the second list to load.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		// The row count is 2 both before and after the click, so the adapter's class name is what
		// shows the click switched lists.
		assertTrue(list.getAdapter().getClass().getSimpleName().contains("Integral"));
	}

	/** A stored invite-code answer without codes: the summary opens, listing none */
	@Test
	public void aStoredAnswerWithoutCodesOpensTheSummaryWithNone() throws Exception {
		UserInfo user = new UserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
		// An empty JSON object stored as the code answer stands for one that holds no codes.
		PrefsUtil.saveStringPrefs("login_user_code", "{}");
		InviteSummaryActivity summary = start(InviteSummaryActivity.class);
		// The code line ends with nothing after its label.
		assertEquals("邀请码: ", ((TextView) root(summary).getChildAt(2)).getText().toString());
	}
}
