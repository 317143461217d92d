/*
 * Runs the APK download manager against the local ApiServer, which is started before and stopped
 * after each test. It checks the status that SystemUtil.getAppStatus reports for an advertisement
 * as its download progresses. advert() builds an ad whose url points at the server's /media path,
 * and status() waits out the downloading state before reading the final value.
 */
package com.belvilor.android.general_video.ad.manager;

import android.os.Looper;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.ad.SystemUtil;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkManagerTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The file name sets both adid and package name; versionCode "3" shows up in the expected file
	 * name, package_#_3.apk.
	 */
	private static WaquAdvertisement advert(String file) {
		WaquAdvertisement ad = new WaquAdvertisement();
		ad.adid = file;
		ad.packageName = "com.example." + file;
		ad.versionCode = "3";
		ad.url = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/media/" + file + ".mp4";
		return ad;
	}

	/**
	 * Polls up to 500 times at 10 ms while the status is 3 (downloading), idling the main looper
	 * so that callbacks posted there run, then returns whatever status holds at that point.
	 */
	private static int status(WaquAdvertisement ad) throws InterruptedException {
		for (int i = 0; i < 500 && SystemUtil.getAppStatus(WaquApplication.getInstance(), ad) == 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return SystemUtil.getAppStatus(WaquApplication.getInstance(), ad);
	}

	@Test
	public void anApkIsDownloadingUntilItsFileIsCompleteThenReadyToInstall() throws Exception {
		WaquAdvertisement ad = advert("w2002");
		// Before any download, the status is 0.
		assertEquals(0, SystemUtil.getAppStatus(WaquApplication.getInstance(), ad));
		DownloadApkManager.getInstance().startApkDownLoad(ad);
		assertEquals(3, SystemUtil.getAppStatus(WaquApplication.getInstance(), ad));
		// a second tap while it downloads starts nothing
		DownloadApkManager.getInstance().startApkDownLoad(ad);
		// Starting again while the status is 3 only shows the toast.
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());

		// The finished state is 2, and the file holds 182 × 1024 = 186368 bytes.
		assertEquals(2, status(ad));
		assertEquals(182 * 1024, new File(FileHelper.getAppDir() + "com.example.w2002_#_3.apk").length());

		// a failed download leaves no file and can be started again
		WaquAdvertisement missing = advert("w9");
		// The server has no media for w9, so the status falls back to 0.
		DownloadApkManager.getInstance().startApkDownLoad(missing);
		assertEquals(0, status(missing));
		assertFalse(new File(FileHelper.getAppDir() + "com.example.w9_#_3.apk").exists());
	}
}
