/*
 * Gson entity for the invite summary, holding two top-level counts and a nested Summary of point
 * totals. Every field carries @Expose, so a Gson instance that requires it still maps them all.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 邀请汇总信息实体
 */
public class InviteSummaryContent implements Serializable {

	@Expose
	public int usableCount;
	@Expose
	public int invateCount;
	@Expose
	public Summary integral;

	public static class Summary implements Serializable {
		
		@Expose
		public int instalIntegral;//即时奖励
		@Expose
		public int hitIntegral;//兴趣命中积分
		@Expose
		public String sid;
		@Expose
		public int cash;//可兑换积分
		@Expose
		public int usable;
	}
}
