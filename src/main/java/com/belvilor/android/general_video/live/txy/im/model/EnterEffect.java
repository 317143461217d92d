/*
 * Gson model, using only fields marked @Expose, for an entry effect: two image fields, a total
 * duration and three float ratios for where and how long the item settles.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 进场特效: 背景与座驾的图片, 总时长, 座驾停留的位置 (宽度的比例) 与停留、驶入所占时长的比例
 */
public class EnterEffect implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String totalBg;
	@Expose
	public String master;
	@Expose
	public long totalDuration;
	@Expose
	public float settlePos;
	@Expose
	public float settleDurationRat;
	@Expose
	public float settlePreRat;
}
