package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;

import java.util.List;

/**
 * 趣单/搜索视频的一页: start_pos and last_pos bound the loaded window, -1 when there is no more.
 */
public class PlaylistVideosContent extends AbstractPlayCardContent {

	@Expose
	public PlayList playlist;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public List<Video> videos;
	@Expose
	public List<Topic> topics;
	@Expose
	public int start_pos;
	@Expose
	public int last_pos;
	@Expose
	public int total;
	@Expose
	public int flowPage;
	@Expose
	public boolean isLikeAble;
	@Expose
	public boolean isLike;

	/**
	 * 1 = refresh, 2 = load more at top, 3 = load more at bottom; set by the requester.
	 */
	public int loadType;
	public boolean needLocate;
}
