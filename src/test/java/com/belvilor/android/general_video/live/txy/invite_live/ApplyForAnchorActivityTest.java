/*
 * Drives the anchor-application screen against the stub server, signed in as u1003. beforeLive
 * runs BeforeLiveTask and returns the server's reply. open builds the screen and waits briefly for
 * it to close. apply fills in the name and mobile and submits them. bindPhone calls the
 * identification endpoint directly. The tests compare the before-live reply before and after an
 * application.
 */
package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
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
public class ApplyForAnchorActivityTest {

	private ApiServer mServer;
	/**
	 * Written by the BeforeLiveTask success callback and polled by beforeLive; null means no reply
	 * has come yet.
	 */
	private LivePosterAvailableContent mBefore;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 开播前检查 (直播页的 BeforeLiveTask) 的服务端答复 */
	private LivePosterAvailableContent beforeLive() throws InterruptedException {
		// Cleared first so that a reply from an earlier call is not taken for this one.
		mBefore = null;
		// BeforeLiveTask needs an Activity context, so a bare, set-up Activity is built for it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new BeforeLiveTask(activity, new BeforeLiveTask.BeforeLiveListener() {
			@Override
			public void onGetDataSuccess(LivePosterAvailableContent content) {
				mBefore = content;
			}

			// A failure leaves mBefore null, so the loop below runs all its rounds and beforeLive
			// returns null.
			@Override
			public void onGetDataFail() {
			}
		}).start(LivePosterAvailableContent.class);
		// Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper every round
		// so that the callback posted there can run.
		for (int i = 0; i < 500 && mBefore == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mBefore;
	}

	/** The screen first checks with the server whether the caller must register. */
	private ApplyForAnchorActivity open() throws InterruptedException {
		ShadowToast.reset();
		ApplyForAnchorActivity activity = Robolectric.buildActivity(ApplyForAnchorActivity.class).setup().get();
		// Waits at most about 0.5 s (50 × 10 ms); if the screen has not finished by then, it is
		// left showing the form.
		for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private ApplyForAnchorActivity apply(String mobile) throws InterruptedException {
		ApplyForAnchorActivity activity = open();
		assertFalse(activity.isFinishing());
		// The form's layout is used by index: the title bar at 0, the name field at 1 and the
		// mobile field at 2.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText("阿青");
		((EditText) root.getChildAt(2)).setText(mobile);
		// Reset so that the loop below waits for the toast this submit produces, not an earlier
		// one.
		ShadowToast.reset();
		((BaseTitleBar) root.getChildAt(0)).mAction.performClick();
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** 手机验证 (身份认证页做的) */
	private void bindPhone() throws Exception {
		// Binds name aq and mobile 13900000000 to u1003 on the stub server, using its real port.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/identification.json?uid=u1003&realName=aq&mobile=13900000000").openStream().close();
	}

	/** 非主播开播被要求申请 (105); 申请提交后开播检查答复审核中 (55), 申请页不再让填写 */
	@Test
	public void applyingTurnsTheBeforeLiveCheckToUnderReview() throws Exception {
		bindPhone();
		assertEquals("105", beforeLive().msg);
		// the form comes filled with the name and phone that 身份认证 took
		final ViewGroup form = (ViewGroup) ((ViewGroup) open().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 500 && ((EditText) form.getChildAt(2)).getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("aq", ((EditText) form.getChildAt(1)).getText().toString());
		assertEquals("13900000000", ((EditText) form.getChildAt(2)).getText().toString());
		// A valid 11-digit number is sent, and the screen closes once it succeeds.
		assertTrue(apply("13800000000").isFinishing());
		assertEquals("55", beforeLive().msg);
		// under review: nothing to register, the screen says so and closes
		assertTrue(open().isFinishing());
		assertEquals("您的主播资料正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
	}

	/** 手机号不对时不提交, 仍需申请 */
	@Test
	public void wrongMobileIsNotSent() throws Exception {
		bindPhone();
		// A five-digit number fails the check, so the screen stays open and the before-live reply
		// stays at 105.
		assertFalse(apply("12345").isFinishing());
		assertEquals("请填写真实姓名和11位手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("105", beforeLive().msg);
	}
}
