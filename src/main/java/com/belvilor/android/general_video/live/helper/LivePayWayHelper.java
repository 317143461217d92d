/*
 * Opens PayActivity from the live room, passing the room activity as context, the "wadiamond"
 * kind, the room's own refer string and 138 unchanged.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.pay.ui.PayActivity;

/**
 * 直播间里的充值: 到充值页买蛙钻
 */
public class LivePayWayHelper {

	private AvLiveActivity mAvLiveActivity;

	public LivePayWayHelper(AvLiveActivity activity) {
		mAvLiveActivity = activity;
	}

	public void showLivePayView() {
		PayActivity.invoke(mAvLiveActivity, "wadiamond", mAvLiveActivity.getRefer(), 138);
	}
}
