/*
 * Robolectric tests of ZeromLoadQueueService, the automatic download queue, with a stub ApiServer.
 * Each test fakes the active network type, may set the count pref and the excluded playlists, and
 * runs the service until it stops itself. It then checks the ZeromVideo records and the offline
 * dir.
 */
package com.belvilor.android.framework.download.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZeromLoadQueueServiceTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void network(int type) {
		// Builds a connected NetworkInfo of the given type and installs it as the active network
		// on the shadowed ConnectivityManager.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static void runQueue() throws InterruptedException {
		ServiceController<ZeromLoadQueueService> service = Robolectric.buildService(ZeromLoadQueueService.class).create().startCommand(0, 1);
		// Waits at most about 5 seconds (500 × 10 ms) and returns even if the service is still
		// running.
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void autoDownloadFetchesTheQueueOnWifiUpToTheCount() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 1);
		// the playlist p3001 is switched off
		PrefsUtil.saveExcludePids(Session.getInstance().getCurUserInfo(), "p3001;");
		WaquApplication.getInstance().startAutoDownload();
		// Robolectric records a started service instead of running it, so the test checks the
		// intent's component and then runs the queue itself.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ZeromLoadQueueService.class.getName(), started.getComponent().getClassName());

		runQueue();

		// one video, and not the first of the switched-off playlist
		assertEquals(1, ZeromVideoDao.getInstance().getAll().size());
		ZeromVideo v = ZeromVideoDao.getInstance().getDownloadedList(true).get(0);
		assertEquals("w2002", v.wid);
		assertEquals(DownloadableVideo.STATUS_DOWNLOADED, v.downloadStatus);
		assertTrue(new File(FileHelper.getOfflineDir() + "w2002", "0.mp4").length() > 0);
	}

	/** A video waiting in 我的下载 is its own queue's: the automatic one leaves it, so the phone keeps one copy. */
	@Test
	public void aVideoWaitingInMyDownloadsIsLeftToItsQueue() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 1);
		PrefsUtil.saveExcludePids(Session.getInstance().getCurUserInfo(), "p3001;");
		Video video = new Video();
		video.wid = "w2002";
		// The keep happens before the run, with the same count and exclusion as the first test,
		// where w2002 is the video picked.
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video, "pplay", true);
		runQueue();
		assertFalse(FileHelper.downloadOfflineVideo("w2002"));
	}

	@Test
	public void noDownloadOffWifi() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		runQueue();
		// On a mobile network the run ends with no ZeromVideo records at all.
		assertEquals(0, ZeromVideoDao.getInstance().getAll().size());
	}
}
