package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史/收藏: cards of one page (last_pos -1 at the end), with their topics and root topics.
 * videos holds the local play history the app sends.
 */
public class HistoryContent extends DataContent {

	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public int last_pos;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<Topic> rootTopics;
	@Expose
	public ArrayList<HisVideo> videos;
}
