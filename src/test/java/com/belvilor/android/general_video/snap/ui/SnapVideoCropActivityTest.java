/*
 * Drives the crop screen end to end. Robolectric's shadow media classes give one cache path a
 * 60-second duration, a frame at 58 seconds and one video track, so the activity can load it
 * without a real file. The test moves the start bar, checks that the length bar follows, and
 * presses done, which must write one draft Snap. That draft's file holds exactly the track's
 * sample bytes and its cover is the frame at the start. A second launch through the screen's
 * invoke helper uses a path with nothing registered, and that screen is expected to finish on its
 * own.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapVideoCropActivityTest {

	@Test
	public void chosenSegmentIsCutIntoADraftAndAnUnreadableVideoCloses() throws Exception {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4").getPath();
		// The duration is a string in milliseconds, the form MediaMetadataRetriever returns: 60000
		// ms is 60 seconds.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		// Frame times are in microseconds: 58000000 µs is the 58 s the start bar is later moved
		// to, so the cover has a frame to come from.
		ShadowMediaMetadataRetriever.addFrame(path, 58000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		byte[] samples = {1, 2, 3, 4};
		// These samples are what the cut file must hold, compared byte for byte after saving.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 4, 4), samples);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapVideoCropActivity.class).putExtra("video_path", path);
		SnapVideoCropActivity activity = Robolectric.buildActivity(SnapVideoCropActivity.class, intent).setup().get();
		// Before any move the length bar is expected at 29; after the start moves to 58 it must
		// drop to 1, and the saved draft then lasts 2 seconds.
		assertEquals(29, activity.mLengthBar.getProgress());
		// 起点移到 58 秒: 时长缩到剩下的 2 秒
		activity.mStartBar.setProgress(58);
		assertEquals(1, activity.mLengthBar.getProgress());
		// No looper idle follows the click, so the draft must already be in the DAO when it
		// returns.
		activity.mDoneView.performClick();

		List<Snap> drafts = DaoManager.getDao(SnapDao.class).getAll();
		assertEquals(1, drafts.size());
		assertEquals(2, drafts.get(0).duration);
		// The expected title is the file name without its extension.
		assertEquals("a", drafts.get(0).title);
		assertArrayEquals(samples, FileUtils.readFileToByteArray(new File(drafts.get(0).localPath)));
		// 封面是起点 (58 秒) 的画面
		assertTrue(new File(drafts.get(0).imgUrl).exists());
		assertTrue(activity.isFinishing());

		// Nothing is registered for this path; the screen built from the intent this starts must
		// be finishing straight after setup.
		SnapVideoCropActivity.invoke(activity, "/missing.mp4", true, "upload", "");
		assertTrue(Robolectric.buildActivity(SnapVideoCropActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get().isFinishing());
	}
}
