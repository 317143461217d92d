/*
 * Holds whether the pack was grabbed, its money amount as a double, two display messages, the
 * gifts inside and a button message; giftList holds LiveGift, the item type LiveGiftBagAdapter
 * lays out two per row.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.LiveGift;

import java.util.List;

/**
 * 礼包赠送后
 */
public class LiveGiftBagContent extends DataContent{
	@Expose
	public boolean isGrabbed;
	@Expose
	public double giftPackMoney;
	@Expose public String firstMsg;
	@Expose public String secondMsg;
	@Expose public List<LiveGift> giftList;
	@Expose public String btnMessage;
}
