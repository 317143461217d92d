/*
 * State of one round of this lottery-style event from JSON: its id and status, draw timing, entry
 * and jackpot amounts, join limits and counts, the remaining balance and an H5 page url.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 钻钻乐
 *
 */
public class ZuanzuanLe implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String gId;//钻钻乐活动id
	/**
	 * Codes per the note: 0 none, 1 preparing, 2 running, 3 about to draw, 4 ended; jointStatus
	 * below has its own separate codes.
	 */
	@Expose
	public int status;//0:没有活动,1:准备中,2:进行中,3：准备开奖,4：结束
	/**
	 * lotteryTime is an int while lotteryLeftTime is a long.
	 */
	@Expose
	public int lotteryTime;//开奖时间
	@Expose
	public long lotteryLeftTime;//距离开奖剩余的时间
	@Expose
	public int joinStartWadiamond;//参加所需碰碰币
	@Expose
	public int jackpotWadiamond;//奖池大小,碰碰币计
	@Expose
	public int jointStatus;//参加状态,1:可以加入,2：活动结束,不能参加, 3:无钱, 4 开奖阶段无权操作
	@Expose
	public int joinTimes;//允许参于的打底次数
	@Expose
	public int maxJoinTimes;//最大参于次数
	@Expose
	public int maxDynamicJoinTimes;//最大动态上涨次数
	@Expose
	public int singleJoinWadiamond;//单次金额
	@Expose
	public int leftWadiamond;//剩余碰碰币
	@Expose
	public int hasJoinTimes;//已参加的场次
	@Expose
	public int successJoinTimes;//获奖场次
	@Expose
	public int lotteryWadiamond;//每次开奖数
	@Expose
	public String html5Url;
}
