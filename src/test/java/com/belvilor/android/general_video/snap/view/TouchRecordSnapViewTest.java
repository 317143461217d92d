/*
 * Checks the snap-record layer on the play page. A guest who presses the record button, or accepts
 * the dialog that the favour button opens, is sent to the login screen, while a signed-in user
 * gets the record layer. Time is simulated by advancing the main looper's clock between touch
 * events on the RecordedButton. A one-second hold is dropped as too short, five seconds are kept,
 * and a forty-second hold stops at thirty by itself. A local ApiServer is started before each test
 * and stopped after it.
 */
package com.belvilor.android.general_video.snap.view;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchRecordSnapViewTest {

	/**
	 * The local HTTP server the play page talks to, one per test on the default port.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// no pre-roll before the video: its countdown's frames would run the record's ticks late
		AppAdUtil.getInstance().initLocalConfig();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Builds a fully set-up play page for a video with only a wid and a title; each call makes a
	 * new activity, so the one built after sign-in starts in the signed-in state.
	 */
	private static PlayActivity play() {
		Video video = new Video();
		video.wid = "w2002";
		video.title = "一段弹唱";
		return Robolectric.buildActivity(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra("video", video)).setup().get();
	}

	private static void touch(View v, int action) {
		// Down time and event time are both now, and the point is fixed inside the view; only the
		// action differs between calls.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void recordingFromThePlayerNeedsSignInAndAtLeastThreeSeconds() throws Exception {
		PlayActivity guest = play();
		guest.findViewById(R.id.btn_record_snap).performClick();
		// A guest's press starts the login screen instead of showing the layer.
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		// nor from the tip that a 收藏 brings
		guest.findViewById(R.id.btn_favor).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so anything posted by the dialog's button has run before the next
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// The session is signed in from here, so the same press on a new page shows the record
		// layer.
		SignIn.as("u1001");
		PlayActivity activity = play();
		activity.findViewById(R.id.btn_record_snap).performClick();
		View record = activity.findViewById(R.id.touch_record_snap_view);
		assertEquals(View.VISIBLE, record.getVisibility());
		RecordedButton button = (RecordedButton) record.findViewById(R.id.btn_record_click);

		// a second's record is too short: dropped, with its message
		touch(button, MotionEvent.ACTION_DOWN);
		// idleFor moves the main looper's clock ahead by one second and runs what falls due, which
		// is how the hold lasts one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(activity.getString(R.string.snap_record_too_short), ShadowToast.getTextOfLatestToast());
		// The short take is discarded: progress is back at 0 and the close icon is still shown.
		assertEquals(0, button.getProgress());
		assertEquals(View.VISIBLE, record.findViewById(R.id.iv_close_record_view).getVisibility());

		// five seconds are kept: undo and finish show
		touch(button, MotionEvent.ACTION_DOWN);
		// Five seconds of looper time pass between down and up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		touch(button, MotionEvent.ACTION_UP);
		// (a tick of 100 ms either way: another thread's sleep moves the test clock)
		assertEquals(5000, button.getProgress(), 100);
		// A kept take shows the finish icon.
		assertEquals(View.VISIBLE, record.findViewById(R.id.iv_record_finish).getVisibility());

		// held past the limit, it stops at 30 seconds by itself
		record.findViewById(R.id.iv_record_back).performClick();
		touch(button, MotionEvent.ACTION_DOWN);
		// Forty seconds pass with no ACTION_UP, so reaching exactly 30 * 1000 means the button
		// stopped at its cap without a release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(30 * 1000, button.getProgress());
		assertEquals(View.VISIBLE, record.findViewById(R.id.iv_record_back).getVisibility());
		// Back and then close are tapped in turn; after both, the whole layer is gone.
		Tap.on(record.findViewById(R.id.iv_record_back));
		Tap.on(record.findViewById(R.id.iv_close_record_view));
		assertEquals(View.GONE, record.getVisibility());
		// back closes the layer, not the page
		activity.findViewById(R.id.btn_record_snap).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, record.getVisibility());
		// The page itself must not be finishing after back.
		assertFalse(activity.isFinishing());
	}
}
