/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * The app's own payload bytes.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {

	private byte[] mData;

	public void setData(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Custom;
	}
}
