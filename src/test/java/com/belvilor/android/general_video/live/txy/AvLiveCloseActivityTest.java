/*
 * Robolectric test of the anchor's end-of-live page for a live that earned diamonds, run against a
 * stub API server and signed in as that live's own anchor. It launches the page with a Live in its
 * intent and checks that the agent row is hidden and how the bill button is labelled. It then taps
 * the button and builds the started income activity from that same intent to check its text.
 */
package com.belvilor.android.general_video.live.txy;

import android.content.Intent;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvLiveCloseActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// Paired with the stop in tearDown, so each test gets its own server.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1004");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The anchor's end page of a live that earned 蛙钻, by an anchor with no agent: no 经纪人报告, and 查看蛙钻账单 opens that live's bill, and the end page closes */
	@Test
	public void theBillButtonOpensTheLivesDiamondBill() throws Exception {
		Live live = new Live();
		live.lsid = "l5003";
		live.anchor = new Anchor();
		// Matches the user signed in by setUp, making this the anchor's own end page.
		live.anchor.uid = "u1004";
		// A nonzero amount, so this is a live that earned diamonds.
		live.wadiamondAmount = 12;
		AvLiveCloseActivity close = Robolectric.buildActivity(AvLiveCloseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AvLiveCloseActivity.class).putExtra(AvLiveCloseActivity.LIVE, live)).setup().get();
		// an anchor with no agent is offered no agent's report
		final android.view.View agents = close.findViewById(R.id.agent_layout);
		AvLiveActivityTest.waitFor(() -> agents.getVisibility() == android.view.View.GONE);
		assertEquals(android.view.View.GONE, agents.getVisibility());
		TextView bill = (TextView) close.findViewById(R.id.live_attention_anchor);
		assertEquals("查看蛙钻账单", bill.getText().toString());
		Tap.on(bill);
		// One tap both finishes the end page and starts the income page, and the next line reads
		// that start from the shadow.
		assertTrue(close.isFinishing());
		Intent opened = shadowOf(close).getNextStartedActivity();
		assertEquals(LiveDiamondIncomeActivity.class.getName(), opened.getComponent().getClassName());
		// The income page is built from the exact intent the tap started, so it receives whatever
		// extras the end page put there.
		final LiveDiamondIncomeActivity income = Robolectric.buildActivity(LiveDiamondIncomeActivity.class, opened).setup().get();
		final TextView shown = (TextView) income.findViewById(R.id.tv_diamond_income);
		AvLiveActivityTest.waitFor(() -> shown.getText().length() > 0);
		// Only the prefix is fixed, and the figure after it is not checked.
		assertTrue(shown.getText().toString().startsWith("昨天的直播\n蛙钻 "));
	}
}
