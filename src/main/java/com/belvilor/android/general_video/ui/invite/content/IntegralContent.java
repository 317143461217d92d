/*
 * Gson entity for a points history: datas holds Integral records, and InviteIntegralAdapter shows
 * each record's created date and increase.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 积分收益实体
 */
public class IntegralContent implements Serializable{

	@Expose
	public List<Integral> datas;//积分列表

	public static class Integral implements Serializable {
		
		@Expose
		public String tosid;//被邀请人
		@Expose
		public String fromsid;//邀请人
		@Expose
		public int type;//积分类型：-1表示兑换扣减，0表示邀请增加，1 表示接受增加
		@Expose
		public int increase;//增加积分
		@Expose
		public int exchange;//兑换积分
		@Expose
		public String rate;//兴趣命中率
		/**
		 * InviteIntegralAdapter shows this through DateUtil with a yyyy-MM-dd pattern.
		 */
		@Expose
		public long created;
	}
}
