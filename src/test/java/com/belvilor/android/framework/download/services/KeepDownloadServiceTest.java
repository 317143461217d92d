/*
 * Robolectric tests of KeepDownloadService against a stub ApiServer on its default port. Videos
 * are kept through Keeper, the service is created and started, and the test polls until the
 * service stops itself. It then checks the files on disk and the download status in the DAOs. The
 * second test holds the server's monitor to keep the first download waiting while it changes the
 * queue underneath.
 */
package com.belvilor.android.framework.download.services;

import android.content.Intent;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepDownloadServiceTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** A video as the server lists it: its play url is the server's file. */
	private static Video video(String wid) {
		Video v = new Video();
		v.wid = wid;
		v.urls = new ArrayList<PlayUrl>();
		PlayUrl url = new PlayUrl();
		url.url = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/media/" + wid + ".mp4";
		v.urls.add(url);
		return v;
	}

	@Test
	public void keptVideosAreDownloadedIntoTheDownloadDirAndMarked() throws Exception {
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2001"), "t", true);
		// the server has no such file: the video stays waiting, with nothing on disk
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w9"), "t", true);

		ServiceController<KeepDownloadService> service = Robolectric.buildService(KeepDownloadService.class).create().startCommand(0, 1);
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds. It goes on to the asserts even
		// if the service has not stopped, so a hang shows up as failed checks.
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}

		// A finished keep download sits in the downloads dir, in a folder named by the wid, as
		// 0.mp4; for w2001 the stub serves 35 KiB.
		assertEquals(35 * 1024, new File(FileHelper.getRealDownloadsDir() + "w2001", "0.mp4").length());
		assertEquals(DownloadableVideo.STATUS_DOWNLOADED, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001").downloadStatus);
		// After the run, w9's record keeps status 0, and downloadRealDownVideo finds no file for
		// it.
		assertEquals(0, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w9").downloadStatus);
		assertFalse(FileHelper.downloadRealDownVideo("w9"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked: it must be ACTION_LOCAL_TO_ADD.
		assertEquals(VideoDownloader.ACTION_LOCAL_TO_ADD, sent.get(sent.size() - 1).getAction());

		// an offlined video goes to the offline dir
		OfflineVideo offline = new OfflineVideo(video("w2004"));
		OfflineVideoDao.getInstance().save(offline);
		DownloadHelper.getInstance().download(offline);
		// The file can appear before the DAO status is updated, so the test waits for each in
		// turn, about 5 seconds each.
		for (int i = 0; i < 500 && !FileHelper.downloadOfflineVideo("w2004"); i++) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 500 && OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", "w2004").downloadStatus != DownloadableVideo.STATUS_DOWNLOADED; i++) {
			Thread.sleep(10);
		}
		assertEquals(DownloadableVideo.STATUS_DOWNLOADED, OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", "w2004").downloadStatus);
	}

	/** A video kept while another downloads is downloaded in the same run; one unkept meanwhile is not kept again, nor the one downloading when its download is deleted. */
	@Test
	public void keptWhileDownloadingIsDownloadedAndUnkeptIsNot() throws Exception {
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2001"), "t", true);
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2002"), "t", true);
		ServiceController<KeepDownloadService> service;
		// the server answers no file while the test holds it: the first download waits
		synchronized (mServer) {
			service = Robolectric.buildService(KeepDownloadService.class).create().startCommand(0, 1);
			// Waits for w2001 to reach status 1 before touching the queue, so the changes below
			// happen while it is the download in progress.
			for (int i = 0; i < 500 && KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001").downloadStatus != 1; i++) {
				Thread.sleep(10);
			}
			KeepVideoDao.getInstance().delete(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2002"));
			Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2003"), "t", true);
			// The second start command reaches the already created service with start id 2.
			service.startCommand(0, 2);
			// the one downloading deleted from 我的下载 (its long press: kept, not for download)
			KeepVideo downloading = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001");
			downloading.keepDownload = 0;
			downloading.downloadStatus = 0;
			// These writes finish before the monitor is released, so the service sees w2001
			// unmarked before its stalled download can complete.
			KeepVideoDao.getInstance().update(downloading);
		}
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}

		assertEquals(DownloadableVideo.STATUS_DOWNLOADED, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2003").downloadStatus);
		assertNull(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2002"));
		assertFalse(FileHelper.downloadRealDownVideo("w2002"));
		assertEquals(0, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001").keepDownload);
		assertFalse(FileHelper.downloadRealDownVideo("w2001"));
	}
}
