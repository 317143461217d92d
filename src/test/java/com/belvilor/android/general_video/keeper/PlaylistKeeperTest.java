/*
 * Checks that following and unfollowing a playlist change its liked flag only after the stub
 * server confirms. A listener records each success callback in mCalls, and a local broadcast
 * receiver collects the playlists announced on action_pl_attention_change. The calls run
 * asynchronously, so waitCalls drains the main looper until the expected number of callbacks has
 * arrived.
 */
package com.belvilor.android.general_video.keeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistKeeperTest {

	private ApiServer mServer;
	/**
	 * Success callbacks in the order they arrived; its size is what waitCalls waits on.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private final PlaylistKeeper.PlActionListener mListener = new PlaylistKeeper.PlActionListener() {
		@Override
		public void keepPlSuccess() {
			mCalls.add("keep");
		}

		@Override
		public void delPlSuccess() {
			mCalls.add("del");
		}
	};

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The keeper's requests need a signed-in session, given here by the default sid user.
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Polls up to 500 rounds of 10 ms, draining the main looper each time, and returns quietly on
	 * timeout.
	 */
	private void waitCalls(int n) throws InterruptedException {
		for (int i = 0; i < 500 && mCalls.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void followChangesTheFlagOnlyWhenTheServerAgrees() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<PlayList> broadcast = new ArrayList<PlayList>();
		// Each change broadcast carries the playlist as extra_playlist; the receiver collects them
		// for the checks on id and flag.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcast.add((PlayList) intent.getSerializableExtra("extra_playlist"));
			}
		}, new IntentFilter("action_pl_attention_change"));
		PlayList pl = new PlayList();
		pl.id = "p3001";

		PlaylistKeeper.keepPlaylist(context, pl, "test", mListener, "");
		waitCalls(1);
		// The flag is changed on the passed PlayList itself, not on a copy.
		assertTrue(pl.liked);
		assertEquals("keep", mCalls.get(0));
		assertEquals("p3001", broadcast.get(0).id);
		assertTrue(broadcast.get(0).liked);

		// Unfollowing goes through the same path, adding "del" as the second call.
		PlaylistKeeper.deletePlaylist(context, pl, "test", mListener, "");
		waitCalls(2);
		assertFalse(pl.liked);
		assertEquals("del", mCalls.get(1));

		// a playlist the server doesn't know stays unfollowed and nobody is told
		PlayList unknown = new PlayList();
		unknown.id = "p0";
		PlaylistKeeper.keepPlaylist(context, unknown, "test", mListener, "");
		// No third callback is expected, so this wait runs to its timeout of about five seconds
		// before the counts are checked.
		waitCalls(3);
		assertFalse(unknown.liked);
		assertEquals(2, mCalls.size());
		// Two broadcasts means only the follow was announced; the delete check did not look at
		// broadcasts.
		assertEquals(2, broadcast.size());
	}
}
