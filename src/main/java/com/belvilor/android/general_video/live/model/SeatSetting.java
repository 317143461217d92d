/*
 * Seat settings from JSON: min and max wadiamond, the current balance, and two step values.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 其他麦位
 */
public class SeatSetting implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public int minWadiamond;
	@Expose
	public int maxWadiamond;
	/**
	 * changeStep is a float while changeDiff is an int.
	 */
	@Expose
	public float changeStep;
	@Expose
	public int changeDiff;
	@Expose
	public int currentWadiamond;//u币余额
}
