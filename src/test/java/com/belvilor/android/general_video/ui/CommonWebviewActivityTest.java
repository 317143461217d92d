/*
 * Robolectric tests of CommonWebviewActivity, which is started by an Intent that carries a Message
 * under "extra_message". They read the WebView's last loaded URL and the JavaScript interface
 * registered as "waqubridge" from its shadow, and they call bridge methods by reflection. They
 * then check the activity's title bar and each activity it starts next.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.share.model.CommonShare;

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

	/**
	 * setup() runs the whole start of the lifecycle, so by the time this returns the page has been
	 * loaded or the activity has already finished itself.
	 */
	private CommonWebviewActivity open(Message message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class);
		intent.putExtra("extra_message", message);
		return Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheMessagePageWithCommonParamsAndClosesWithoutOne() {
		Message message = new Message();
		message.title = "豆瓣";
		// The page sits on the API host, so the URL that is loaded must start with it and carry
		// the common parameters, among them "sid=".
		message.url = WaquAPI.getInstance().getHost() + "m/page.html";
		CommonWebviewActivity activity = open(message);
		String loaded = shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl();
		// The loaded URL is passed as the failure message, so a failure shows what was actually
		// loaded.
		assertTrue(loaded, loaded.startsWith(message.url) && loaded.contains("sid="));
		assertEquals("豆瓣", activity.mTitleBar.mTitleContent.getText().toString());
		// no search on a web page
		assertEquals(android.view.View.GONE, activity.mTitleBar.mImageSearch.getVisibility());

		// A Message with no url: the activity finishes during setup instead of loading anything.
		assertTrue(open(new Message()).isFinishing());
	}

	/** 页面交回分享信息: 分享按钮打开分享页 (普通分享, 回调在 CommonShare 里); 页面要求登录时游客去登录 */
	@Test
	public void thePageSharesThroughTheShareScreenAndAsksForLogin() throws Exception {
		Message message = new Message();
		message.url = WaquAPI.getInstance().getHost() + "m/page.html";
		CommonWebviewActivity activity = open(message);
		// The bridge's class is not visible at compile time, so its methods are looked up and
		// invoked by name.
		Object bridge = shadowOf((WebView) activity.findViewById(R.id.common_webview)).getJavascriptInterface("waqubridge");
		bridge.getClass().getMethod("onGetShareData", String.class, String.class, String.class, String.class, String.class,
				String.class).invoke(bridge, "活动", "http://127.0.0.1/m/act.html", "", "来看", "", "shareDone");
		// Runs the work queued on the main looper by the bridge call, so the share data is in
		// place before the action button is clicked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		activity.mTitleBar.mAction.performClick();
		// getNextStartedActivity removes the intent it returns, so the check after login sees only
		// the activity started by login.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlutoothShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(BlutoothShareActivity.SHARE_COMMON_TYPE, share.getIntExtra("share_type", -1));
		assertEquals("http://127.0.0.1/m/act.html", ((CommonShare) share.getSerializableExtra("common_share")).shareUrl);

		bridge.getClass().getMethod("login").invoke(bridge);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
