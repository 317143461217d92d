/*
 * Robolectric tests of the offline-video list page. One helper saves OfflineVideo rows through the
 * DAO singleton; when a video counts as downloaded, it also creates a 0.mp4 file under the offline
 * directory. Another helper renders a list row to read its status text. The first test covers the
 * home's tip dot, the top tip, search filtering, edit-mode selection and deletion down to an empty
 * list. The second checks that tapping a row starts PlayActivity with that video. Each test saves
 * its rows before building the activity, because the page reads them when it is set up.
 */
package com.belvilor.android.general_video.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

	/**
	 * With cached false the status keeps its default and no file is written, so the row stands for
	 * a download still waiting. With cached true the status becomes STATUS_DOWNLOADED and the wid
	 * folder and its 0.mp4 exist on disk.
	 */
	private static void offline(String wid, String title, boolean cached) throws Exception {
		OfflineVideo video = new OfflineVideo();
		video.wid = wid;
		video.title = title;
		if (cached) {
			video.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
			new File(FileHelper.getOfflineDir(), wid).mkdirs();
			new File(FileHelper.getOfflineDir() + wid, "0.mp4").createNewFile();
		}
		OfflineVideoDao.getInstance().save(video);
	}

	/**
	 * A fresh row from getView with no view to reuse gives the text as the adapter binds it,
	 * whether or not that row is on screen.
	 */
	private static String status(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_play_count)).getText().toString();
	}

	@Test
	public void offlineVideosAreListedSearchedAndDeleted() throws Exception {
		ImageLoaderUtil.initLoader(0);
		offline("w1", "猫咪开门", true);
		offline("w2", "小狗游泳", true);
		// a download still waiting is no cached video yet
		offline("w3", "等待中", false);
		// the other home, behind, counts the two new ones on its 缓存 tab
		PlayActivityTest.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		TextView dot = (TextView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_tip_dot);
		assertEquals("2", dot.getText().toString());
		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_owner);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(status(list, 0).startsWith("已缓存"));
		// The top tip counts the two downloaded videos and leaves out w3.
		assertEquals("新离线2个视频", ((TextView) activity.findViewById(R.id.tv_owner_top_tip)).getText().toString());

		((EditText) activity.findViewById(R.id.et_owner_search)).setText("猫咪");
		// The filter matches part of a title, so "猫咪" keeps only w1.
		assertEquals(1, list.getAdapter().getCount());
		((EditText) activity.findViewById(R.id.et_owner_search)).setText("");

		// 删除: edit mode, select the cached one, delete it
		ViewGroup titleAction = (ViewGroup) activity.findViewById(R.id.title_bar);
		TextView action = null;
		// The title bar's 删除 is found by its text among its touchable views; the last match is the
		// one kept.
		for (View v : titleAction.getTouchables()) {
			if (v instanceof TextView && "删除".contentEquals(((TextView) v).getText())) {
				action = (TextView) v;
			}
		}
		action.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llayout_owner_delete).getVisibility());
		// The wid is read before the delete, so the file and the DAO row can be checked once the
		// row is gone.
		String wid = ((OfflineVideo) list.getAdapter().getItem(1)).wid;
		// In edit mode an item click toggles that row's selection, and tv_delete shows how many
		// rows are selected.
		list.performItemClick(null, 1, 0);
		assertEquals("删除(1)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
		// a search that hides it takes it out of the selection: 删除 deletes only what is shown
		((EditText) activity.findViewById(R.id.et_owner_search)).setText(((OfflineVideo) list.getAdapter().getItem(0)).title);
		assertEquals("删除", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
		((EditText) activity.findViewById(R.id.et_owner_search)).setText("");
		// 全选 takes every row and then reads 取消全选, which clears them
		TextView selectAll = (TextView) activity.findViewById(R.id.tv_select);
		selectAll.performClick();
		assertEquals("删除(2)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
		assertEquals("取消全选", selectAll.getText().toString());
		selectAll.performClick();
		assertEquals("全选", selectAll.getText().toString());
		// Once everything is cleared, only row 1 is selected again, so a single video is deleted.
		list.performItemClick(null, 1, 0);
		assertEquals("删除(1)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
		activity.findViewById(R.id.tv_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("新离线1个视频", ((TextView) activity.findViewById(R.id.tv_owner_top_tip)).getText().toString());
		assertFalse(FileHelper.downloadOfflineVideo(wid));
		assertNull(OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", wid));
		// In edit mode, back only leaves edit mode and hides the delete bar; the page stays open.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.llayout_owner_delete).getVisibility());
		// the last one deleted too: the home's dot goes
		action.performClick();
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.tv_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Idling the main looper runs the posted update of the home's dot before its visibility is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** 我的缓存: a tap on a cached video's row opens the play page with that video */
	@Test
	public void aCachedVideosRowPlaysIt() throws Exception {
		ImageLoaderUtil.initLoader(0);
		offline("w1", "猫咪开门", true);
		offline("w2", "小狗游泳", true);
		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_owner);
		String wid = ((OfflineVideo) list.getAdapter().getItem(1)).wid;
		// ListView item positions count header views, so adapter item 1 is clicked at 1 plus the
		// header count.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1 + list.getHeaderViewsCount(), 0);
		android.content.Intent play = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(wid, ((com.belvilor.android.framework.store.model.Video) play.getSerializableExtra("video")).wid);
	}
}
