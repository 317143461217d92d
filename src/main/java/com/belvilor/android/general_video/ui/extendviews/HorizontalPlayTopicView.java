/*
 * Shows one topic as a clickable view with a round image, a name and a like count, all filled from
 * the Topic passed to setTopic. Clicking anywhere on the view opens the video screen for the
 * stored topic with the source tag "pplayb". refresh repaints from the same stored topic.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

public class HorizontalPlayTopicView extends LinearLayout {

	public CircularImage mTopicImg;
	public TextView mTopicName;
	public TextView mTopicLikeCount;
	public Topic mTopic;
	private OnTopicLikedListener mOnTopicLikedListener;

	public HorizontalPlayTopicView(Context context) {
		super(context);
		init();
	}

	public HorizontalPlayTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates the layout into this view itself, so the findViewById lookups below must run after
	 * it.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_horizontal_play_topic_view, this);

		mTopicImg = (CircularImage) findViewById(R.id.iv_topic_img);
		mTopicName = (TextView) findViewById(R.id.tv_topic_name);
		mTopicLikeCount = (TextView) findViewById(R.id.tv_topic_like);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so this view must be built with an Activity
				// context; mTopic is passed as it stands, even if setTopic has not been called
				// yet.
				TopicVideosActivity.invoke((Activity)getContext(), mTopic, "pplayb");
			}
		});
	}

	public void setTopicName(String topicName) {
		mTopicName.setText(topicName);
	}

	public void setTopicLikeCount(int count) {
		// Appends the suffix meaning "people like" to the count text formatted by CommonUtil.
		mTopicLikeCount.setText(CommonUtil.getTopicLikeCount(count) + "人喜欢");
	}

	public void setTopicLike(boolean like) {
	}

	/** 订阅结果的监听 (带回推荐的专题) */
	public void setOnTopicLikedFeedbackRecomTopics(OnTopicLikedListener listener) {
		mOnTopicLikedListener = listener;
	}

	/** 按当前专题重新显示 */
	public void refresh() {
		// Re-reads name, like count and image from the stored topic; if no topic has been set,
		// nothing changes.
		setTopic(mTopic);
	}

	public void setTopic(Topic topic) {
		mTopic = topic;
		if(mTopic != null) {
			setTopicName(topic.name);
			setTopicLike(TopicDao.getInstance().liked(mTopic.cid));
			setTopicLikeCount(topic.likeCount);
			// TOPIC_IMG_URL is used as a format pattern with the topic cid as its only argument.
			String topicImgUrl = String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid);
			ImageUtil.loadImage(topicImgUrl, mTopicImg);
		}
	}
}
