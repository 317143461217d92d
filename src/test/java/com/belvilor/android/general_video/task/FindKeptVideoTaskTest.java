/*
 * Runs FindKeptVideoTask over three saved KeepVideo rows, then reads back each row's
 * downloadStatus. The rows differ in their keepDownload flag and in whether a file exists in a
 * folder named by the row's wid under the real downloads dir. Only the row with keepDownload 1 and
 * a file present is expected to become STATUS_DOWNLOADED.
 */
package com.belvilor.android.general_video.task;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FindKeptVideoTaskTest {

	/**
	 * Saves the row first and, when onDisk, creates an empty 0.mp4 in its wid folder; only the
	 * file's presence matters, not its contents.
	 */
	private static KeepVideo kept(String wid, int keepDownload, boolean onDisk) throws Exception {
		KeepVideo kv = new KeepVideo();
		kv.wid = wid;
		kv.keepDownload = keepDownload;
		KeepVideoDao.getInstance().save(kv);
		if (onDisk) {
			File dir = new File(FileHelper.getRealDownloadsDir(), wid);
			dir.mkdirs();
			new FileOutputStream(new File(dir, "0.mp4")).close();
		}
		return kv;
	}

	private static int status(String wid) {
		// Reads the row back from the DAO by wid, so the stored status is checked rather than the
		// object kept() returned.
		return KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).downloadStatus;
	}

	@Test
	public void onlyKeptDownloadsWhoseFilesAreThereAreFound() throws Exception {
		kept("w1", 1, true);
		kept("w2", 0, true);
		kept("w3", 1, false);

		// run() is called directly on the test thread, so the rows must be updated by the time it
		// returns.
		new FindKeptVideoTask().run();

		assertEquals(KeepVideo.STATUS_DOWNLOADED, status("w1"));
		// kept without a download, or its files gone: left waiting
		assertEquals(0, status("w2"));
		assertEquals(0, status("w3"));
	}
}
