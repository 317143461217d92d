/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A voice element; its duration is in seconds.
 */
package com.tencent;

public class TIMSoundElem extends TIMElem {

	long mDuration;

	public long getDuration() {
		return mDuration;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Sound;
	}
}
