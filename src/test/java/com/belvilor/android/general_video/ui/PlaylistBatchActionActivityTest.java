/*
 * Drives the playlist batch page against the stub server: it opens the page for playlist p3001,
 * waits until the server's videos are listed, then saves a selection. It checks the saved videos
 * in the local store, the toast texts and the page's result. The later steps depend on the earlier
 * ones, since each save changes which videos are still left to select.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBatchActionActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		// Each test starts its own server on the same port, so each one is stopped here.
		mServer.stop();
	}

	@Test
	public void selectedVideosOfThePlaylistAreSavedTogether() throws Exception {
		PlayList playlist = new PlayList();
		playlist.id = "p3001";
		playlist.name = "周末轻松看";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistBatchActionActivity.class);
		intent.putExtra("extra_playlist", playlist);
		PlaylistBatchActionActivity activity = Robolectric.buildActivity(PlaylistBatchActionActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		// Waits up to 500 tries of 10 ms, about 5 s, idling the main looper so the load's callback
		// can run; the adapter's count includes header and footer views, so the list counts as
		// empty until it exceeds them.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// nothing selected: saving says so
		activity.findViewById(R.id.tv_save).performClick();
		assertEquals("请先选择视频", ShadowToast.getTextOfLatestToast());

		// the second video alone
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		activity.findViewById(R.id.tv_save).performClick();
		assertEquals("已保存1个视频", ShadowToast.getTextOfLatestToast());
		assertNull(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001"));
		assertEquals(1, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2004").keepDownload);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// select all takes the one left
		activity.findViewById(R.id.tv_select).performClick();
		assertEquals(1, activity.mSelectedVideoList.size());
		activity.findViewById(R.id.tv_save).performClick();
		assertNotNull(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001"));
		assertEquals(2, activity.mKeptVideoList.size());
	}
}
