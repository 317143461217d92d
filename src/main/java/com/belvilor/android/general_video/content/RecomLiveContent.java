package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

/**
 * 播放页推荐的直播: last_pos is the start of the next page, -1 when there is none.
 */
public class RecomLiveContent extends DataContent {

	@Expose
	public Anchor anchor;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public int last_pos;
}
