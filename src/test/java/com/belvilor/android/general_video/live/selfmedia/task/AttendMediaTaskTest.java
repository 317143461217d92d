/*
 * Robolectric tests of AttendMediaTask's follow toggle against a local ApiServer, signed in as
 * u1003 with a bare host Activity. The attend helper runs one doAction and polls until its
 * callback bumps mCalls or a toast appears. Each test can then read the Anchor's flags, the
 * callback count and the latest toast after every call.
 */
package com.belvilor.android.general_video.live.selfmedia.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendMediaTaskTest {

	private ApiServer mServer;
	private Activity mActivity;
	/**
	 * Counts success callbacks across every attend call of a test; a failed request leaves it
	 * unchanged.
	 */
	private int mCalls;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Runs the task and waits for its callback or its error toast. */
	private void attend(Anchor anchor) throws InterruptedException {
		// The count before the call lets the loop below detect that this call's callback ran.
		int calls = mCalls;
		// Clearing toasts first means any toast the loop sees was shown by this call.
		ShadowToast.reset();
		new AttendMediaTask().doAction(mActivity, anchor, "ptest", () -> mCalls++);
		// Stops on whichever comes first, the callback or an error toast, within 500 rounds of 10
		// ms.
		for (int i = 0; i < 500 && mCalls == calls && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Anchor anchor(String uid) {
		Anchor anchor = new Anchor();
		anchor.uid = uid;
		return anchor;
	}

	/** 关注后再点是取消关注: each success flips isFocus (an unfollowed friend is one no more) and tells the listeners by broadcast. */
	@Test
	public void followThenUnfollow() throws InterruptedException {
		final List<Boolean> broadcasts = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records the isFocus carried by each attend_receiver broadcast, in the order they
				// arrive.
				broadcasts.add(((Anchor) intent.getSerializableExtra("extra_anchor")).isFocus);
			}
		}, new IntentFilter("attend_receiver"));
		Anchor anchor = anchor("u1001");
		attend(anchor);
		assertTrue(anchor.isFocus);
		// Marked as a mutual follow so the unfollow can be checked to clear isFriend too.
		anchor.isFriend = true;
		attend(anchor);
		assertFalse(anchor.isFocus);
		assertFalse("互相关注 ends with the unfollow", anchor.isFriend);
		assertEquals(2, mCalls);
		// Idling once more lets any queued local broadcasts reach the receiver before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[true, false]", broadcasts.toString());
	}

	/** A stale isFocus (already followed) catches up; a refused request (no such user) keeps the state and shows the server's message. */
	@Test
	public void aStaleButtonCatchesUpAndARefusalKeepsState() throws InterruptedException {
		attend(anchor("u1002"));
		// A fresh Anchor has isFocus false although u1002 is already followed on the server, so
		// the call must end followed, not toggled off.
		Anchor stale = anchor("u1002");
		attend(stale);
		assertTrue(stale.isFocus);
		assertEquals(2, mCalls);
		Anchor nobody = anchor("u9999");
		// u9999 is refused: no callback runs, so mCalls stays at 2 and isFocus stays false.
		attend(nobody);
		assertFalse(nobody.isFocus);
		assertEquals(2, mCalls);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
