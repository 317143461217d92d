package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebviewActivityTest {

	private CommonWebviewActivity open(Message message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class);
		intent.putExtra("extra_message", message);
		return Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheMessagePageWithCommonParamsAndClosesWithoutOne() {
		Message message = new Message();
		message.title = "豆瓣";
		message.url = WaquAPI.getInstance().getHost() + "m/page.html";
		CommonWebviewActivity activity = open(message);
		String loaded = shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(message.url) && loaded.contains("sid="));
		assertEquals("豆瓣", activity.mTitleBar.mTitleContent.getText().toString());

		assertTrue(open(new Message()).isFinishing());
	}
}
