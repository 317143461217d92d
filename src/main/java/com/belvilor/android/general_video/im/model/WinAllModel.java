/*
 * Carries one Gson-mapped int for the round's drawn amount.
 */
package com.belvilor.android.general_video.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 赢霸房: 本局开奖的蛙钻数
 */
public class WinAllModel implements Serializable {

	@Expose
	public int lotteryWadiamond;
}
