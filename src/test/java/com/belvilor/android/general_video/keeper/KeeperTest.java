/*
 * Checks how Keeper.keep treats a video that is already fully downloaded for offline viewing. With
 * the download flag set, the kept row is marked downloaded and the file moves to the real-download
 * store, and the offline row is dropped. Without the flag, the video is kept with no download and
 * its offline file and row stay.
 */
package com.belvilor.android.general_video.keeper;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeeperTest {

	/**
	 * Fakes a finished offline download: an empty 0.mp4 in a folder named by wid under the offline
	 * directory, plus an offline row in STATUS_DOWNLOADED.
	 */
	private static Video offlined(String wid) throws Exception {
		File dir = new File(FileHelper.getOfflineDir(), wid);
		dir.mkdirs();
		new FileOutputStream(new File(dir, "0.mp4")).close();
		Video video = new Video();
		video.wid = wid;
		OfflineVideo row = new OfflineVideo(video);
		row.downloadStatus = OfflineVideo.STATUS_DOWNLOADED;
		OfflineVideoDao.getInstance().save(row);
		return video;
	}

	private static KeepVideo kept(String wid) {
		// Kept rows are looked up by wid, so each check reads the row that the keep call wrote.
		return KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid);
	}

	@Test
	public void keepWithDownloadMovesTheOfflineFileAndKeepOnlyLeavesIt() throws Exception {
		// The last argument asks to keep the download too, which drives every check in this first
		// half.
		Keeper.keep(RuntimeEnvironment.getApplication(), null, offlined("w1"), "test", true);
		assertEquals(1, kept("w1").keepDownload);
		assertEquals(KeepVideo.STATUS_DOWNLOADED, kept("w1").downloadStatus);
		assertTrue(FileHelper.downloadRealDownVideo("w1"));
		// The file is expected in exactly one of the two stores, so both lookups are asserted.
		assertFalse(FileHelper.downloadOfflineVideo("w1"));
		// no longer an offline video (离线缓存 would list it with its file gone)
		assertNull(OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", "w1"));

		// The same flow with the flag off must leave the offline file, and its row, where they
		// were.
		Keeper.keep(RuntimeEnvironment.getApplication(), null, offlined("w2"), "test", false);
		assertEquals(0, kept("w2").keepDownload);
		assertEquals(0, kept("w2").downloadStatus);
		assertTrue(FileHelper.downloadOfflineVideo("w2"));
		assertFalse(FileHelper.downloadRealDownVideo("w2"));
		assertNotNull(OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", "w2"));
	}
}
