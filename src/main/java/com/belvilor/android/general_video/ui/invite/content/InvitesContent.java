/*
 * Gson entity for invite records; InviteRecordAdapter renders each InviteInfo in datas as one row.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 邀请记录实体
 */
public class InvitesContent {

	@Expose
	public List<InviteInfo> datas;

	public static class InviteInfo {

		@Expose
	    public String code;
		@Expose
	    public String body;//被邀请人昵称
		/**
		 * This must be a numeric decimal string, because InviteRecordAdapter parses it and
		 * multiplies it by 100 to get the percentage.
		 */
		@Expose
	    public String rate;
		@Expose
	    public long created;
		@Expose
	    public int acceptNum;//接受人数
		@Expose
	    public String recomNum;//邀请人数
		@Expose
	    public int integral;//奖励积分
    }
}
