package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Comment;

import java.io.Serializable;
import java.util.List;

/**
 * 系统消息的一页: lastPos is the start of the next page, -1 when there is none.
 */
public class UserMsgContent extends DataContent {

	@Expose
	public List<UserMsg> data;
	@Expose
	public int lastPos;
	/** 还没看的评论和赞 (我的消息) */
	@Expose
	public int newComment;
	@Expose
	public int newPraise;

	/**
	 * 一条消息: action says what a click does; sType/sId/sTitle name the object it is about.
	 */
	public static class UserMsg implements Serializable {
		@Expose
		public String action;
		@Expose
		public String title;
		@Expose
		public String clickText;
		@Expose
		public String cid;
		@Expose
		public String sType;
		@Expose
		public String sId;
		@Expose
		public String sTitle;
		@Expose
		public MemberComment memberComment;
	}

	/**
	 * 消息所回复的评论
	 */
	public static class MemberComment implements Serializable {
		@Expose
		public Comment comment;
	}
}
