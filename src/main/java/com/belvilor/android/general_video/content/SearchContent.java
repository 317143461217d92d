package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * 搜索结果的一页: sr the results, corrects the suggested spellings of the keyword, last_pos the
 * start of the next page (-1 when there is none).
 */
public class SearchContent extends DataContent {

	@Expose
	public List<CardContent.Card> sr;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<String> corrects;
	@Expose
	public int last_pos;

	/**
	 * 可用来筛选结果的分类: the topics the results belong to.
	 */
	public List<Topic> getFilterTopicList() {
		return topics;
	}
}
