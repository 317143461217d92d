/*
 * Tests the praise screen against a local ApiServer run per test, with u1003 signed in: a snap
 * praised through SnapTask shows in the first tab as upvoted with one praise, and the second tab
 * lists the praised videos. Each page's HomeAdapter is reached by unwrapping the header adapter of
 * its list and waiting until it has rows.
 */
package com.belvilor.android.general_video.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPraiseActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		ImageLoaderUtil.initLoader(0);
		// A bare UserInfo carrying only the uid is enough for the session here.
		UserInfo user = new UserInfo();
		user.uid = "u1003";
		Session.getInstance().login(user);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Unwraps the HeaderViewListAdapter to get the HomeAdapter, then pumps the looper every 10 ms
	 * until it has rows or 500 rounds (about 5 s) pass; on timeout it returns the still-empty
	 * adapter.
	 */
	private static HomeAdapter loaded(ViewGroup page) throws InterruptedException {
		ListView list = (ListView) page.findViewById(R.id.home_list);
		HomeAdapter adapter = (HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < 500 && adapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return adapter;
	}

	@Test
	public void praisedSnapsAndVideosOfTheUserAreListed() throws Exception {
		Snap snap = new Snap();
		snap.qudianId = "s4001";
		new SnapTask().praiseSnap(snap, "t");
		// The praise task shows a toast when it finishes, so the first toast marks the praise as
		// done, up to about 5 s.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		MyPraiseActivity activity = Robolectric.buildActivity(MyPraiseActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.v_view_pager);
		// Before any paging the pager's first child is the snap page.
		HomeAdapter snaps = loaded((ViewGroup) pager.getChildAt(0));
		assertEquals(1, snaps.getCount());
		assertEquals("s4001", snaps.getList().get(0).qudian.qudianId);
		// as the snap tabs show it: praised by the viewer, with its praises and author
		assertTrue(snaps.getList().get(0).qudian.isUpvoted);
		assertEquals(1, snaps.getList().get(0).qudian.favNum);

		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// After switching to tab 1 the video page is taken as the pager's last child.
		View videoPage = pager.getChildAt(pager.getChildCount() - 1);
		HomeAdapter videos = loaded((ViewGroup) videoPage);
		assertEquals(2, videos.getCount());
		assertEquals("w2002", videos.getList().get(0).video.wid);
	}
}
