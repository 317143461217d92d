/*
 * One quantity option of a gift, read from JSON; isCombo() is true only when the int flag equals
 * 1.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveSubGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String giftId;
	@Expose
	public String remark;
	@Expose
	public int isCombo;
	@Expose
	public int num;

	public boolean hasSpecialAnimate;

	public boolean isCombo(){
		return isCombo == 1;
	}
}
