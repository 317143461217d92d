/*
 * One draw gift entry read through Gson: its drawType, name, a minNum to maxNum range, and a
 * wadiamond amount.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 抽奖礼物
 */
public class DrawGiftModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose public int drawType;
	@Expose public String name;
	@Expose public int minNum;
	@Expose public int maxNum;
	@Expose public int wadiamond;
}
