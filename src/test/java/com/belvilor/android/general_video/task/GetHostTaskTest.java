/*
 * Starts GetHostTask against the local ApiServer and waits until it has saved a stat URL in the
 * common prefs. It then checks that this URL, the WaquAPI host and the live-info URL all begin
 * with BASE_OFFLINE_URL. A host saved beforehand must be replaced by the task's answer.
 */
package com.belvilor.android.general_video.task;

import android.os.Looper;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetHostTaskTest {

	@Test
	public void hostsComeFromTheLocalServerAndRebuildTheUrls() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			// The stat key is removed first because its appearance is the loop's sign that the
			// task has finished.
			PrefsUtil.deleteCommonKey("url_stat_api");
			// an earlier host: the task's answer replaces it
			PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:9/");
			WaquAPI.getInstance().reset();
			new GetHostTask().start();
			// Polls up to 500 times 10 ms apart, about 5 seconds, draining the main looper each
			// round so work posted to it can run.
			for (int i = 0; i < 500 && !PrefsUtil.containsCommonKey("url_stat_api"); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The stat URL is the base URL with stat/ appended.
			assertEquals(WaquAPI.BASE_OFFLINE_URL + "stat/", PrefsUtil.getCommonStringPrefs("url_stat_api", null));
			assertEquals(WaquAPI.BASE_OFFLINE_URL, WaquAPI.getInstance().getHost());
			assertTrue(WaquAPI.getInstance().LIVE_INFO.startsWith(WaquAPI.BASE_OFFLINE_URL));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port taken for later
			// tests.
			server.stop();
		}
	}
}
