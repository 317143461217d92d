/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {

	private String mText;

	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Text;
	}
}
