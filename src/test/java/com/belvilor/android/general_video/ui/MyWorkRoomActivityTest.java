/*
 * Tests the work-room screen of signed-in u1001 against a local ApiServer run per test: its snap
 * (剪辑), local draft and video tabs. Tests seed state through the DAOs (a saved Snap draft with a
 * small clip and picture, UploadingVideo rows) and through SnapTask.publishSnap, then read a tab's
 * rows through its fragment found by reflection in mFragments. They check the published snaps and
 * totals, the draft's picture, a publish moving a draft into 剪辑, paging and reload after a
 * publish, deleting the last snap, and local uploads staying listed when the server fails or being
 * uploaded again when tapped.
 */
package com.belvilor.android.general_video.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkRoomActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1001");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The rows of a tab's list, once it has some. */
	private static List<Object> rows(MyWorkRoomActivity activity, int tab) throws InterruptedException {
		List<Object> rows = new ArrayList<Object>();
		BaseSOLVFragment fragment = ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[tab];
		for (int i = 0; i < 200 && rows.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (fragment.getView() != null) {
				ListAdapter list = ((android.widget.ListView) fragment.getView().findViewById(R.id.lv_my_kept)).getAdapter();
				for (int r = 0; r < list.getCount(); r++) {
					if (list.getItem(r) != null) {
						rows.add(list.getItem(r));
					}
				}
			}
		}
		return rows;
	}

	/** A video of the signed-in user waiting on this phone to be uploaded (排队中). */
	private static void queueUpload() {
		UploadingVideo queued = new UploadingVideo();
		queued.wid = "local1";
		queued.title = "排队中";
		queued.uid = "u1001";
		queued.isLocal = true;
		DaoManager.getDao(UploadingVideoDao.class).insert(queued);
	}

	@Test
	public void draftsSnapsAndVideosOfTheSignedInUser() throws Exception {
		Snap draft = new Snap();
		draft.qudianId = "1";
		draft.title = "草稿";
		// A three-byte clip is enough for the draft to have a real local file.
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
		FileOutputStream bytes = new FileOutputStream(clip);
		bytes.write(new byte[]{1, 2, 3});
		bytes.close();
		draft.localPath = clip.getPath();
		// a draft's picture is a bare path, the frame cut out with it
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8 by 6 picture, so its size can be recognised once the row loads it.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		draft.imgUrl = picture.getPath();
		DaoManager.getDao(SnapDao.class).save(draft);
		queueUpload();

		MyWorkRoomActivity activity = Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get();
		// the snap tab opens first: the user's published snaps with their totals
		List<Object> snaps = rows(activity, MyWorkRoomActivity.WORK_SNAP);
		assertEquals(1, snaps.size());
		assertEquals("s4003", ((CardContent.Card) snaps.get(0)).qudian.qudianId);
		BaseSOLVFragment snapTab = ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[MyWorkRoomActivity.WORK_SNAP];
		// The header total for the snap tab counts the one published snap.
		assertEquals("1", ((TextView) snapTab.getView().findViewById(R.id.tv_total_num)).getText().toString());
		// the four totals stand side by side, shown with the header
		View total = snapTab.getView().findViewById(R.id.tv_total_num);
		// The total lies left of the play count, so the header shows them side by side.
		assertTrue(total.isShown() && total.getRight() <= snapTab.getView().findViewById(R.id.tv_play_count).getLeft());
		// a snap's ⋯ opens its menu
		ListView snapList = (ListView) snapTab.getView().findViewById(R.id.lv_my_kept);
		// out of edit mode, no check box lies on the snap
		assertFalse(snapList.getChildAt(snapList.getHeaderViewsCount()).findViewById(R.id.img_edit).isShown());
		Tap.on(snapList.getChildAt(snapList.getHeaderViewsCount()).findViewById(R.id.img_video_action));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		activity.mViewPager.setCurrentItem(MyWorkRoomActivity.WORK_LOCAL_DRAFT);
		List<Object> drafts = rows(activity, MyWorkRoomActivity.WORK_LOCAL_DRAFT);
		assertEquals("草稿", ((CardContent.Card) drafts.get(0)).qudian.title);
		ListView draftList = (ListView) ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[MyWorkRoomActivity.WORK_LOCAL_DRAFT].getView().findViewById(R.id.lv_my_kept);
		// Builds the first item's row afresh from the adapter to watch its picture load.
		ImageView shown = (ImageView) draftList.getAdapter().getView(draftList.getHeaderViewsCount(), null, draftList).findViewById(R.id.iv_snap_pic);
		// Waits until the picture is a bitmap 8 wide, that is the one written above, up to about 4
		// s.
		for (int i = 0; i < 200 && !(shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		// the draft published (as from the crop page it opened): gone from its tab, listed in 剪辑's beside
		new SnapTask().publishSnap(draft);
		ListAdapter draftRows = ((android.widget.HeaderViewListAdapter) draftList.getAdapter()).getWrappedAdapter();
		ListAdapter snapRows = ((android.widget.HeaderViewListAdapter) snapList.getAdapter()).getWrappedAdapter();
		// Waits until the draft tab is empty and 剪辑 holds the published draft beside s4003, up to
		// about 10 s.
		for (int i = 0; i < 500 && (draftRows.getCount() > 0 || snapRows.getCount() < 2); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, draftRows.getCount());
		assertEquals(2, snapRows.getCount());

		activity.mViewPager.setCurrentItem(MyWorkRoomActivity.WORK_VIDEO);
		List<Object> videos = rows(activity, MyWorkRoomActivity.WORK_VIDEO);
		assertEquals("排队中", ((UploadingVideo) videos.get(0)).title);
	}

	/** A draft of a clip published, as from the crop page, and gone from the drafts once 剪辑 holds it. */
	private static void publish(String title) throws Exception {
		Snap draft = new Snap();
		draft.qudianId = title;
		draft.title = title;
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".mp4");
		FileOutputStream bytes = new FileOutputStream(clip);
		bytes.write(new byte[]{1, 2, 3});
		bytes.close();
		draft.localPath = clip.getPath();
		DaoManager.getDao(SnapDao.class).save(draft);
		new SnapTask().publishSnap(draft);
		for (int i = 0; i < 500 && !DaoManager.getDao(SnapDao.class).getAll().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 剪辑 scrolled to its second page, then a draft published: the tab lists its first page again, the new snap on top */
	@Test
	public void aDraftPublishedAfterPagingReloadsTheSnapsFromTheTop() throws Exception {
		// Twenty published snaps plus the user's s4003 make 21, one more than a first page of 20.
		for (int i = 0; i < 20; i++) {
			publish("p" + i);
		}
		MyWorkRoomActivity activity = Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get();
		assertEquals(20, rows(activity, MyWorkRoomActivity.WORK_SNAP).size());
		BaseSOLVFragment snapTab = ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[MyWorkRoomActivity.WORK_SNAP];
		ListAdapter snapRows = ((android.widget.HeaderViewListAdapter) ((ListView) snapTab.getView().findViewById(R.id.lv_my_kept)).getAdapter()).getWrappedAdapter();
		// onMore asks for the next page, which brings the 21st row.
		snapTab.onMore();
		for (int i = 0; i < 500 && snapRows.getCount() < 21; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(21, snapRows.getCount());

		publish("新");
		// Waits while the count stays at 21; a reload from the top shows 20 again with the new
		// snap first.
		for (int i = 0; i < 100 && snapRows.getCount() == 21; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(20, snapRows.getCount());
		assertEquals("新", ((CardContent.Card) snapRows.getItem(0)).qudian.title);
	}

	/** 剪辑: the user's only snap deleted from its ⋯ menu is gone on the server, and the tab says it is empty */
	@Test
	public void theLastSnapDeletedLeavesTheTabEmpty() throws Exception {
		MyWorkRoomActivity activity = Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get();
		assertEquals(1, rows(activity, MyWorkRoomActivity.WORK_SNAP).size());
		BaseSOLVFragment snapTab = ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[MyWorkRoomActivity.WORK_SNAP];
		ListView snapList = (ListView) snapTab.getView().findViewById(R.id.lv_my_kept);
		Tap.on(snapList.getChildAt(snapList.getHeaderViewsCount()).findViewById(R.id.img_video_action));
		// The popup menu's items are scanned for the one labelled with the action_delete string.
		android.view.ViewGroup items = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.v_menu_container);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i) instanceof TextView && activity.getString(R.string.action_delete).contentEquals(((TextView) items.getChildAt(i)).getText())) {
				items.getChildAt(i).performClick();
			}
		}
		com.belvilor.android.general_video.ui.extendviews.LoadStatusView status = (com.belvilor.android.general_video.ui.extendviews.LoadStatusView) snapTab.getView().findViewById(R.id.lsv_status);
		// Waits up to about 10 s for the tab's LoadStatusView status to reach 1.
		for (int i = 0; i < 500 && status.status != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, status.status);
		// A new activity loads from the server, so zero rows shows the deletion reached it.
		assertEquals(0, rows(Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get(), MyWorkRoomActivity.WORK_SNAP).size());
	}

	/** 视频 when the server can't be reached: the device's unfinished upload stays listed, to upload again */
	@Test
	public void anUnfinishedUploadStaysListedWhenTheListFails() throws Exception {
		queueUpload();
		// Points the API at port 1 on this machine, so the list request fails; reset makes WaquAPI
		// take the new address, and the finally block restores both for the next tests.
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:1/");
		WaquAPI.getInstance().reset();
		try {
			MyWorkRoomActivity activity = Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get();
			activity.mViewPager.setCurrentItem(MyWorkRoomActivity.WORK_VIDEO);
			assertEquals("排队中", ((UploadingVideo) rows(activity, MyWorkRoomActivity.WORK_VIDEO).get(0)).title);
		} finally {
			PrefsUtil.deleteCommonKey("url_waqu_api");
			WaquAPI.getInstance().reset();
		}
	}

	/** 视频: tapping an upload that failed on this phone uploads it again (status 4 and the upload service started) */
	@Test
	public void aFailedUploadTappedIsUploadedAgain() throws Exception {
		UploadingVideo failed = new UploadingVideo();
		failed.wid = "failed1";
		failed.title = "上传失败";
		failed.uid = "u1001";
		failed.isLocal = true;
		// Inserted with status 3; the tap must move it to 4.
		failed.status = 3;
		DaoManager.getDao(UploadingVideoDao.class).insert(failed);
		MyWorkRoomActivity activity = Robolectric.buildActivity(MyWorkRoomActivity.class).setup().get();
		activity.mViewPager.setCurrentItem(MyWorkRoomActivity.WORK_VIDEO);
		assertEquals("上传失败", ((UploadingVideo) rows(activity, MyWorkRoomActivity.WORK_VIDEO).get(0)).title);
		ListView list = (ListView) ReflectionHelpers.<BaseSOLVFragment[]>getField(activity, "mFragments")[MyWorkRoomActivity.WORK_VIDEO].getView().findViewById(R.id.lv_my_kept);
		int row = list.getHeaderViewsCount();
		// Clears earlier started services, so the next started service is the one the tap starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Clicks the first item with a row view built by the adapter, passing the same position as
		// the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(4, DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
				.where(UploadingVideoDao.Properties.wid.eq("failed1")).unique().status);
		assertEquals(com.belvilor.android.general_video.pgc.upload.service.UploadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
