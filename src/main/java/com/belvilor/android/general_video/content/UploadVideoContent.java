/*
 * Gson-mapped reply with a page of the user's uploaded videos and their topics, plus account-wide
 * totals of videos, plays, up-votes and comments.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;

import java.util.List;

/**
 * 我上传的视频的一页及总数: last_pos is the next offset, -1 when there is none.
 */
public class UploadVideoContent extends DataContent {

	@Expose
	public List<UploadingVideo> videos;
	@Expose
	public List<Topic> topics;
	@Expose
	public int last_pos;
	@Expose
	public int totalNum;
	@Expose
	public int totalPlayNum;
	@Expose
	public int totalUpVotedNum;
	@Expose
	public int totalCommentNum;
}
