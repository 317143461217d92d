/*
 * Models one giftable item parsed from JSON, with helpers over its optional list of LiveSubGift
 * quantity choices. getMaxLiveSubGift returns the list's first entry, or a cached entry with num 1
 * when the list is empty. getOtherNumSubGift returns a cached MORE_GIFT_NUM entry only when the
 * list has entries. isStamp checks imType.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class LiveGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	public static final String EMPTY_GIFT = "empty_gift";

	public static final String MORE_GIFT_NUM = "more_gift_num";//其他数量

	@Expose
	public String giftId;
	@Expose
	public String name;
	@Expose
	public String pic;//图片地址
	@Expose
	public int wadiamond;//MP 金额数
	@Expose
	public String special;//card 特殊礼物
	@Expose
	public String remark;//全站推广
	@Expose
	public String tabId;//切换
	@Expose
	public int maxNum;//30
	@Expose
	public int num;//数量
	@Expose
	public List<LiveSubGift> gifts;
	@Expose
	public boolean isTicketAble;
	@Expose
	public String imType;//类型 普通：new 明星：star 水瓶：stampNew 英雄：stampStar

	/**
	 * Both are created lazily by the getters below and reused on later calls, so callers get the
	 * same instance each time.
	 */
	private LiveSubGift mMaxLiveSubGift;
	private LiveSubGift mInputNumSubGift;

	/**
	 * Only an exact, case-sensitive match on "stamp", "stampNew" or "stampStar" counts. A null imType gives false.
	 */
	public boolean isStamp(){
		return "stamp".equals(imType) || "stampNew".equals(imType) || "stampStar".equals(imType);
	}

	public LiveSubGift getMaxLiveSubGift(){
		// With no sub-gifts, fall back to one entry of num 1 under this gift's own id; giftId is
		// copied only once, so a later change to giftId does not reach the cached entry.
		if(CommonUtil.isEmpty(gifts)){
			if(mMaxLiveSubGift == null){
				mMaxLiveSubGift = new LiveSubGift();
				mMaxLiveSubGift.num = 1;
				mMaxLiveSubGift.giftId = giftId;
			}
			return mMaxLiveSubGift;
		}
		// Otherwise the first list entry is returned, so the order of the data decides which
		// option counts as the maximum.
		return gifts.get(0);
	}

	public LiveSubGift getOtherNumSubGift(){
		// No extra-quantity entry is offered when there are no sub-gifts.
		if(CommonUtil.isEmpty(gifts)){
			return null;
		}
		// This entry carries MORE_GIFT_NUM as its giftId and leaves num at 0.
		if(mInputNumSubGift == null){
			mInputNumSubGift = new LiveSubGift();
			mInputNumSubGift.giftId = MORE_GIFT_NUM;
		}

		return mInputNumSubGift;
	}

}
