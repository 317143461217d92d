package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.TopComment;

import java.io.Serializable;

/**
 * 置顶评论的结果: on failure minWadiamond is the least the top comment now costs.
 */
public class TopCommentContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public int minWadiamond;
	@Expose
	public ImMsg imMsg;

	public static class ImMsg implements Serializable {
		@Expose
		public TopComment topComment;
	}
}
