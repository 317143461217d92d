/*
 * Robolectric test of the personal videos entry. PersonalVideosView hides the entry at a zero
 * count and shows the count once it is set. Its click starts CompleteVideoActivity, whose list is
 * then loaded from the local ApiServer.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.ui.CompleteVideoActivity;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalVideosViewTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The image loader is set up before any view that may load images is built.
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void theVideosEntryOpensAllOfTheUsersVideos() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PersonalVideosView view = new PersonalVideosView(host, "puser_h");
		// At a count of 0 the all-videos entry must be hidden.
		view.setPgcVideoCount(0);
		assertEquals(View.GONE, view.findViewById(R.id.rlayout_all_pgc_videos).getVisibility());
		Anchor anchor = new Anchor();
		anchor.uid = "u1003";
		// The anchor is set before the count so the entry has a user for the page it opens.
		view.setAnchor(anchor);
		view.setPgcVideoCount(2);
		assertEquals("2", ((TextView) view.findViewById(R.id.tv_pgc_video_count)).getText().toString());
		view.findViewById(R.id.rlayout_all_pgc_videos).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(CompleteVideoActivity.class.getName(), intent.getComponent().getClassName());

		CompleteVideoActivity all = Robolectric.buildActivity(CompleteVideoActivity.class, intent).setup().get();
		// The list is reached by position: the third child of the content root's first view.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) all.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		// Polls up to 300 rounds of 10 ms, idling the main looper, until the list has rows.
		for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loaded list holds two videos, the same number the entry showed.
		assertEquals(2, list.getAdapter().getCount());
	}
}
