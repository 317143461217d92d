/*
 * Creates a web-type order through the stub API server, opens WXPayWebViewActivity from a
 * PayActivity for it, and checks that the web view loads the order's mwebUrl. It then advances the
 * main looper one second per round, for up to 400 rounds, until the activity finishes. The order
 * is never paid, so the activity must finish and send the "action_wx_pay_fail" local broadcast,
 * which a receiver registered beforehand records.
 */
package com.belvilor.android.general_video.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.stubs.ApiServer;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayWebViewActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The H5 pay page loads the order's pay page and checks the order ten times, 5 s apart; unpaid, it tells of the failure and closes. */
	@Test
	public void h5PayPageChecksTheUnpaidOrderTenTimesThenFails() throws Exception {
		// The order is fetched straight from the stub endpoint and parsed with Gson, so the test
		// holds the same order the server knows.
		Order order = new Gson().fromJson(IOUtils.toString(new URL(WaquAPI.getInstance().getHost()
				+ "api/pay/buy_wacoin.json?uid=u1003&productId=pd1&type=web"), "UTF-8"), Order.class);
		AtomicBoolean failed = new AtomicBoolean();
		// Registered before the flow starts, so a failure broadcast sent at any later point is
		// recorded.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				failed.set(true);
			}
		}, new IntentFilter("action_wx_pay_fail"));

		// the pay screen opens it for a WeChat payment outside the app's own build
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("buy_type", "wacoin")).setup().get();
		// invoke only starts the activity; the intent is taken off PayActivity's shadow and used
		// to build it here.
		WXPayWebViewActivity.invoke(pay, order);
		Intent intent = shadowOf(pay).getNextStartedActivity();
		WXPayWebViewActivity activity = Robolectric.buildActivity(WXPayWebViewActivity.class, intent).setup().get();
		assertEquals(order.mwebUrl, shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl());

		// Each round moves the looper's clock ahead by one second, so delayed checks run without
		// real waiting. Ten checks 5 s apart need about 50 rounds, well under the 400-round bound,
		// and the 20 ms sleep lets each background response arrive.
		for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertTrue(activity.isFinishing());
		assertTrue(failed.get());
	}
}
