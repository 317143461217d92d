/*
 * Tests the watch-later screen against a local ApiServer run per test: two videos are added
 * through AddLaterSeeTask, the activity lists them, a row's menu opens, and edit mode with
 * select-all and delete empties the list both now and for a freshly built activity. Waiting is
 * done by a fixed-time looper pump, and the list is found by walking the view tree under the view
 * pager.
 */
package com.belvilor.android.general_video.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.task.AddLaterSeeTask;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPlayLaterActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The image loader is set up before any activity builds rows with images.
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Pumps the main looper every 10 ms for about ms milliseconds; 400 gives 40 rounds, and a
	 * value under 10 gives none.
	 */
	private static void waitFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when the tree holds none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = list(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Counts item rows only, leaving out header and footer views.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void videosPutAsideAreListedAndDeletedOnTheServer() throws Exception {
		AddLaterSeeTask.syncLaterSee(RuntimeEnvironment.getApplication(), "w2001", "t");
		AddLaterSeeTask.syncLaterSee(RuntimeEnvironment.getApplication(), "w2002", "t");
		// Lets both adds reach the server before the screen loads them.
		waitFor(400);
		MyPlayLaterActivity activity = Robolectric.buildActivity(MyPlayLaterActivity.class).setup().get();
		waitFor(500);
		ListView list = list(activity.findViewById(R.id.v_view_pager));
		assertEquals(2, rows(list));

		// a row's menu icon opens its menu
		Tap.on(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.img_video_action));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// 编辑, 全选, 删除: gone, and gone on the next read
		activity.setEditMode();
		activity.findViewById(R.id.tv_select).performClick();
		activity.findViewById(R.id.tv_delete).performClick();
		waitFor(500);
		assertEquals(0, rows(list));
		// A new activity reads the list from the server again, showing the deletion was not just
		// local.
		MyPlayLaterActivity again = Robolectric.buildActivity(MyPlayLaterActivity.class).setup().get();
		waitFor(500);
		assertEquals(0, rows(list(again.findViewById(R.id.v_view_pager))));
	}
}
