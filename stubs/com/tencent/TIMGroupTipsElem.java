/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A tip put into a group's conversation when the group changes (its name).
 */
package com.tencent;

public class TIMGroupTipsElem extends TIMElem {

	private final TIMGroupTipsType mTipsType;

	TIMGroupTipsElem(TIMGroupTipsType tipsType) {
		mTipsType = tipsType;
	}

	public TIMGroupTipsType getTipsType() {
		return mTipsType;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.GroupTips;
	}
}
