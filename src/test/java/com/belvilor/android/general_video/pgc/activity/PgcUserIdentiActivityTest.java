/*
 * Robolectric test of the identity form, run against a fresh ApiServer stub for each test. The
 * verify helper signs in a user with the given uid and opens the activity in live-identification
 * mode. It then fills the name and mobile fields by their position in the layout, submits through
 * the title bar action and polls until a toast appears. The test checks that the first user's
 * mobile is bound and survives a user sync. It then checks that a second user with the same mobile
 * is refused.
 */
package com.belvilor.android.general_video.pgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.task.SyncUserInfoTask;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PgcUserIdentiActivityTest {

	/**
	 * Started in setUp and stopped in tearDown, so the port is freed after each test.
	 */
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
	 * Returns the activity whatever the outcome; callers read isFinishing, the result code and the
	 * toast to tell success from refusal.
	 */
	private PgcUserIdentiActivity verify(String uid, String mobile) throws InterruptedException {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
		Intent intent = new Intent().putExtra("type", PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE);
		PgcUserIdentiActivity activity = Robolectric.buildActivity(PgcUserIdentiActivity.class, intent).setup().get();
		// Relies on the form's layout order: child 0 is the title bar, 1 the name field, 2 the
		// mobile field.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText("张三");
		((EditText) root.getChildAt(2)).setText(mobile);
		// Clears earlier toasts so the loop below waits for this submit's toast; this matters when
		// verify runs twice in one test.
		ShadowToast.reset();
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper so the submit's
		// callbacks and toast get posted.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** 认证通过: 手机号记为已绑定 (下次同步仍在) 并以 RESULT_OK 返回; 同一手机号不能再给别人认证 */
	@Test
	public void verifiedMobileIsBoundAndServesOneUser() throws Exception {
		PgcUserIdentiActivity activity = verify("u1003", "13900000000");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13900000000", DaoManager.getDao(UserInfoDao.class).getUser().bindMobile);
		// the next start's sync of the user keeps it
		new SyncUserInfoTask().start(PgcUserContent.class);
		// Level 3 marks that the sync's answer has been stored; the bound mobile is checked only
		// after that.
		for (int i = 0; i < 500 && DaoManager.getDao(UserInfoDao.class).getUser().level != 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, DaoManager.getDao(UserInfoDao.class).getUser().level);
		assertEquals("13900000000", DaoManager.getDao(UserInfoDao.class).getUser().bindMobile);

		// Same mobile, different uid: the activity must stay open and show the already-registered
		// toast.
		assertFalse(verify("u1002", "13900000000").isFinishing());
		assertEquals("您的手机号已经被注册", ShadowToast.getTextOfLatestToast());
	}
}
