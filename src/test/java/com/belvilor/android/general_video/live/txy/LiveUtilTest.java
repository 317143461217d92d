/*
 * Checks that a signed-in viewer with no 蛙钻 who taps the single seat in room l5001 is sent to buy
 * them instead of being seated. setUp starts the stub API server before each test. The test signs
 * in u1003, logs into IM and opens the room as a non-creator, then taps the seat. tearDown
 * detaches the room from the IM message listeners and stops the server.
 */
package com.belvilor.android.general_video.live.txy;

import android.content.Intent;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.stubs.ApiServer;

import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUtilTest {

	private ApiServer mServer;
	/**
	 * Set by the test so that tearDown can detach this room from the IM message listeners.
	 */
	private AvLiveActivity mActivity;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		// the room leaves the group's listeners, as when it closes
		TIMManager.getInstance().removeMessageListener(mActivity);
		mServer.stop();
	}

	/** canBuy with the 蛙钻 that the seat costs: a signed-in viewer with none is sent to buy them, not to the seat. */
	@Test
	public void seatTappedWithNoDiamondsOpensTheDiamondPurchase() throws Exception {
		SignIn.as("u1003");
		ImLoginManager.getInstance().loginIm("u1003", "");
		AvLiveActivity activity = mActivity = AvLiveActivityTest.open("l5001", false);

		Tap.on(activity.getLiveHallFragment().getView().findViewById(R.id.rlayout_single_seat));
		// The room's launch is read back as the next started activity, whose component and extra
		// are checked below.
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("wadiamond", pay.getStringExtra("buy_type"));
		// The seat stays empty, so tapping it without diamonds did not seat the viewer.
		assertNull(activity.getLiveOnMicHelper().getSeatMember("single"));
	}
}
