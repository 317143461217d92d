/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A friendship notice.
 */
package com.tencent;

public class TIMSNSSystemElem extends TIMElem {

	TIMSNSSystemType mSubType;

	public TIMSNSSystemType getSubType() {
		return mSubType;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.SNSTips;
	}
}
