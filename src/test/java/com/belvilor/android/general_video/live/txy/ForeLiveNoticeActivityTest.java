package com.belvilor.android.general_video.live.txy;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.forecast_live.LiveForeNoticeView;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForeLiveNoticeActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1001");
		ImLoginManager.getInstance().loginIm("u1001", "");
	}

	@After
	public void tearDown() {
		AvLiveActivityTest.leaveRooms();
		mServer.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The notice list that openNotice went through. */
	private ActivityController<LiveNoticeListActivity> mList;

	private ForeLiveNoticeActivity openNotice() throws Exception {
		mList = Robolectric.buildActivity(LiveNoticeListActivity.class).setup();
		final LiveNoticeListActivity list = mList.get();
		// under its title
		assertEquals("直播预告", org.robolectric.util.ReflectionHelpers.<com.belvilor.android.general_video.ui.extendviews.BaseTitleBar>getField(list, "mTitleBar").mTitleContent.getText().toString());
		final ViewGroup notices = (ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		waitFor(() -> ((ViewGroup) notices.getChildAt(0)).getChildCount() > 0);
		LiveForeNoticeView notice = (LiveForeNoticeView) ((ViewGroup) notices.getChildAt(0)).getChildAt(0);
		// the tap area holds the title and the name; the title tells the clock time the live starts
		assertTrue(notice.findViewById(R.id.forecast_live).getHeight() > 0);
		assertEquals(new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(1900000000000L)) + "  开始直播",
				((android.widget.TextView) notice.findViewById(R.id.forecast_live_title)).getText().toString());
		notice.findViewById(R.id.forecast_live).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("l5004", ((Live) intent.getSerializableExtra("live")).lsid);
		final ForeLiveNoticeActivity activity = Robolectric.buildActivity(ForeLiveNoticeActivity.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.tv_live_start).getVisibility() == android.view.View.VISIBLE);
		// the anchor's picture at its size
		assertEquals(com.belvilor.android.framework.utils.ScreenUtil.dip2px(activity, 64), activity.findViewById(R.id.iv_user_pic).getWidth());
		// a forecast shows its scheduled time, not the finished dialog
		assertTrue(activity.findViewById(R.id.tv_live_start_time).isShown());
		return activity;
	}

	/** The anchor opens their forecast from the notice list and starts it: they are in their room on air. */
	@Test
	public void anchorStartsTheForecastFromTheNoticeList() throws Exception {
		final ForeLiveNoticeActivity activity = openNotice();
		activity.findViewById(R.id.tv_live_start).performClick();
		waitFor(activity::isFinishing);
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(AvLiveActivity.class.getName(), room.getComponent().getClassName());
		Live live = (Live) room.getSerializableExtra(AvLiveActivity.EXTRA_LIVE);
		assertEquals(100, live.liveStatus);
		assertTrue(live.chatroomId.length() > 0);
	}

	/** A load that failed offers no 开始直播: it is shown only once the answer says the forecast is the anchor's own */
	@Test
	public void aFailedLoadOffersNoStart() throws Exception {
		mServer.stop();
		Live live = new Live();
		live.lsid = "l5004";
		ForeLiveNoticeActivity activity = Robolectric.buildActivity(ForeLiveNoticeActivity.class, new Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), ForeLiveNoticeActivity.class).putExtra("live", live)).setup().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.tv_live_start).getVisibility());
	}

	/** The back arrow leaves the notice. */
	@Test
	public void theBackArrowLeavesTheNotice() throws Exception {
		final ForeLiveNoticeActivity activity = openNotice();
		Tap.on(activity.findViewById(R.id.rl_back_view));
		assertTrue(activity.isFinishing());
	}

	/** The anchor cancels the forecast; it leaves the notice list. */
	@Test
	public void anchorCancelsTheForecast() throws Exception {
		final ForeLiveNoticeActivity activity = openNotice();
		activity.findViewById(R.id.tv_live_group).performClick();
		waitFor(activity::isFinishing);
		assertEquals("取消预告成功", ShadowToast.getTextOfLatestToast());
		// back on the list it came from
		final ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) mList.pause().resume().get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(0);
		waitFor(() -> rows.getChildCount() == 0);
		assertEquals(0, rows.getChildCount());
	}

	/** A viewer's forecast page: 关注主播, scrolled to, follows the anchor; the server keeps it (opened again, the page says 已关注) */
	@Test
	public void aViewerFollowsTheAnchor() throws Exception {
		SignIn.as("u1003");
		final ForeLiveNoticeActivity activity = viewersNotice();
		final android.widget.TextView follow = (android.widget.TextView) activity.findViewById(R.id.tv_live_attention);
		assertEquals("关注主播", follow.getText().toString());
		// below the page's fold on a small screen: scrolled to, and tapped
		follow.requestRectangleOnScreen(new android.graphics.Rect(0, 0, follow.getWidth(), follow.getHeight()), true);
		Tap.on(follow);
		waitFor(() -> activity.getString(R.string.app_btn_attended).equals(follow.getText().toString()));
		assertEquals(activity.getString(R.string.app_btn_attended), follow.getText().toString());
		assertEquals(activity.getString(R.string.app_btn_attended),
				((android.widget.TextView) viewersNotice().findViewById(R.id.tv_live_attention)).getText().toString());
	}

	/** A guest's 关注主播 asks for a sign-in; signed in as the forecast's anchor, the page, loaded again, offers her 开始直播 */
	@Test
	public void aSignInFromTheNoticeReloadsIt() throws Exception {
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		final ForeLiveNoticeActivity activity = viewersNotice();
		android.view.View follow = activity.findViewById(R.id.tv_live_attention);
		follow.requestRectangleOnScreen(new android.graphics.Rect(0, 0, follow.getWidth(), follow.getHeight()), true);
		Tap.on(follow);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginControllerActivity.class.getName(), login.getComponent().getClassName());
		SignIn.as("u1001");
		shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
		waitFor(() -> activity.findViewById(R.id.tv_live_start).getVisibility() == android.view.View.VISIBLE);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tv_live_start).getVisibility());
	}

	/** The forecast l5004 opened by one who is not its anchor, once its follow button is labelled. */
	private static ForeLiveNoticeActivity viewersNotice() throws Exception {
		Live live = new Live();
		live.lsid = "l5004";
		final ForeLiveNoticeActivity activity = Robolectric.buildActivity(ForeLiveNoticeActivity.class, new Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), ForeLiveNoticeActivity.class).putExtra("live", live)).setup().get();
		waitFor(() -> ((android.widget.TextView) activity.findViewById(R.id.tv_live_attention)).getText().length() > 0);
		return activity;
	}
}
