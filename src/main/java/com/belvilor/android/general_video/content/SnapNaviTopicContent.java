package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * 首页标签话题; the follow and recommend tabs are made here and put before the server's tabs.
 */
public class SnapNaviTopicContent extends DataContent {

	@Expose
	public List<Topic> topicTabs;

	public static Topic getFollowTopic() {
		Topic topic = new Topic();
		topic.cid = "follow";
		topic.name = NaviTagContent.NAVI_TAG_FOLLOW;
		return topic;
	}

	public static Topic getRecommTopic() {
		Topic topic = new Topic();
		topic.cid = "recomm";
		topic.name = NaviTagContent.NAVI_TAG_RECOMM;
		return topic;
	}
}
