/*
 * Checks that TopicLike.doLike records the topic in TopicDao under its cid, and that doUnlike
 * removes it again, leaving the liked list empty.
 */
package com.belvilor.android.general_video.components;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicLikeTest {

	@Test
	public void likeIsKeptOnTheTopicAndUnlikeDropsIt() {
		Topic topic = new Topic();
		topic.cid = "t1";
		TopicLike.doLike(topic, false, "test");
		assertTrue(TopicDao.getInstance().liked("t1"));
		assertEquals(1, TopicDao.getInstance().getLikedTopics().size());

		TopicLike.doUnlike(topic, false, "test");
		assertFalse(TopicDao.getInstance().liked("t1"));
		assertTrue(TopicDao.getInstance().getLikedTopics().isEmpty());
	}
}
