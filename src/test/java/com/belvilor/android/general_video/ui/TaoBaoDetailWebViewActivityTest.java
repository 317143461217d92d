/*
 * Checks that the goods web page loads the message's URL exactly as given and shows the message's
 * title in its title bar.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaoBaoDetailWebViewActivityTest {

	/** A goods page opens under its title as given, without the app's common parameters. */
	@Test
	public void goodsPageLoadsUnderItsTitle() {
		Message message = new Message();
		message.title = "运动鞋";
		// The URL is built on the app's API host, as the app's own goods links are.
		message.url = WaquAPI.getInstance().getHost() + "m/goods.html?id=7";
		// The intent carries no component: Robolectric builds the activity from its class, and
		// only extra_message matters.
		TaoBaoDetailWebViewActivity activity = buildActivity(TaoBaoDetailWebViewActivity.class,
				new Intent().putExtra("extra_message", message)).setup().get();
		// Exact equality, not a prefix match, so any query appended to the URL would fail the
		// check.
		assertEquals(message.url, shadowOf((WebView) activity.findViewById(R.id.taobao_webview)).getLastLoadedUrl());
		assertEquals("运动鞋", activity.mTitleBar.titleView.getText().toString());
	}
}
