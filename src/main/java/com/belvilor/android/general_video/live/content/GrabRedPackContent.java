/*
 * Carries the grab outcome in isGrabSuccess with msg, two display messages, the pack amount as a
 * double, a button message and a num count; the primitives are false and 0 when unset.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 抢红包响应内容
 */
public class GrabRedPackContent extends DataContent{

	@Expose public String msg;
	@Expose public boolean isGrabSuccess;
	@Expose public String firstMsg;
	@Expose public String secondMsg;
	@Expose public double giftPackMoney;
	@Expose public String btnMessage;
	@Expose public int num;
}
