package com.belvilor.android.general_video.ui.extendviews;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * 专题订阅结果: a like brings back the topics recommended after it.
 */
public interface OnTopicLikedListener {

	void onTopicLiked(Topic topic, List<Topic> recomList);

	void onCancelLikeTopic();
}
