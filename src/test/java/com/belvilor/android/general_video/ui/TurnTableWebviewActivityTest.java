/*
 * Checks the turntable web page. The page loads its message's URL, then asks the JavaScript bridge
 * for a share naming a callback, and a share-success local broadcast runs that callback in the
 * page. A tap on the layer around the page closes the activity.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.WaquAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TurnTableWebviewActivityTest {

	/** The turntable page: a share that succeeds calls the page's callback; a tap beside the page closes it. */
	@Test
	public void successfulShareCallsThePagesCallbackAndATapBesideCloses() throws Exception {
		Message message = new Message();
		message.url = WaquAPI.getInstance().getHost() + "m/turntable.html";
		TurnTableWebviewActivity activity = Robolectric.buildActivity(TurnTableWebviewActivity.class,
				new Intent().putExtra("extra_message", message)).setup().get();
		WebView page = activity.findViewById(R.id.common_webview);
		// A prefix match, since the page may add to the URL it loads.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(message.url));

		// The bridge is the object registered under the name "waqubridge". Its method is called by
		// reflection, as the page's script would call it.
		Object bridge = shadowOf(page).getJavascriptInterface("waqubridge");
		// Six string arguments; the last, "shareDone", names the page function to call once a
		// share succeeds.
		bridge.getClass().getMethod("onGetShareData", String.class, String.class, String.class, String.class, String.class,
				String.class).invoke(bridge, "转盘", "http://127.0.0.1/m/turntable.html", "", "来转", "", "shareDone");
		// Idling runs the work the bridge posted before the success broadcast is sent.
		ShadowLooper.idleMainLooper();
		// The same local broadcast a finished share sends; nothing is actually shared.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("action_share_success"));
		ShadowLooper.idleMainLooper();
		// The callback is run by loading a javascript: URL made from the callback name.
		assertEquals("javascript:shareDone()", shadowOf(page).getLastLoadedUrl());

		// layer_content is the area around the page; tapping it finishes the activity.
		Tap.on(activity.findViewById(R.id.layer_content));
		assertTrue(activity.isFinishing());
	}
}
