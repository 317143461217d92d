/*
 * Tests WaquAPI under the framework Application. parseGetUrl form-encodes each parameter, with
 * spaces as + and & as %26, and joins them with ? or with & depending on whether the URL already
 * has a query. The host test shows that the instance's URL fields are built only in reset(), so
 * host prefs saved in between take effect at the next reset.
 */
package com.belvilor.android.general_video.config;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaquAPITest {

	@Test
	public void getUrlAppendsEncodedParamsAfterTheUrlsOwnQuery() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", "蛙 趣&1"));
		params.add(new BasicNameValuePair("size", "10"));
		assertEquals("http://h/a.json?q=%E8%9B%99+%E8%B6%A3%261&size=10", WaquAPI.parseGetUrl(params, "http://h/a.json"));
		// The URL already carries ?type=x, so the extra parameter is joined with & instead of a
		// second ?.
		assertEquals("http://h/a.html?type=x&size=10", WaquAPI.parseGetUrl(params.subList(1, 2), "http://h/a.html?type=x"));
	}

	@Test
	public void hostsComeFromTheLocalServerUntilHostsJsonSavedOthers() {
		WaquAPI api = WaquAPI.getInstance();
		api.reset();
		assertEquals(WaquAPI.BASE_OFFLINE_URL, api.getHost());
		assertTrue(api.LIVE_INFO.startsWith(WaquAPI.BASE_OFFLINE_URL));

		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:9/");
		PrefsUtil.saveCommonStringPrefs("url_static_api", "http://127.0.0.1:10/");
		// The fields are still on the offline host because reset has not yet run since the prefs
		// changed.
		assertTrue(api.LIVE_INFO.startsWith(WaquAPI.BASE_OFFLINE_URL));
		api.reset();
		assertTrue(api.LIVE_INFO.startsWith("http://127.0.0.1:9/"));
		// TOPIC_IMG_URL is a format string built on the static host; formatting it with "7" fills
		// in the image name.
		assertEquals("http://127.0.0.1:10/img/topic/7.jpg", String.format(api.TOPIC_IMG_URL, "7"));
		// the page hosts were not given: they stay on the offline url
		assertTrue(api.MY_LEVEL.startsWith(WaquAPI.BASE_OFFLINE_URL));

		// the next test's hosts are the setting again
		PrefsUtil.deleteCommonKey("url_waqu_api");
		PrefsUtil.deleteCommonKey("url_static_api");
		api.reset();
	}
}
