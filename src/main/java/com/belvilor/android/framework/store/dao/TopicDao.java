/*
 * DAO for Topic rows looked up by cid as the id, where a status of 1 marks a liked topic; shared
 * through DaoManager.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * 话题; status 1: liked
 */
public class TopicDao extends AbstractDao<Topic> {

	public TopicDao() {
		super(Topic.class);
	}

	public static TopicDao getInstance() {
		return DaoManager.getDao(TopicDao.class);
	}

	public boolean liked(String cid) {
		Topic topic = load(cid);
		// False both when no row has this cid and when the status is anything but 1.
		return topic != null && topic.status == 1;
	}

	public List<Topic> getLikedTopics() {
		return query(builder -> builder.where().eq("status", 1).query());
	}
}
