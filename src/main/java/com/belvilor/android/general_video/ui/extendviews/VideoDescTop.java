/*
 * Holds a topic view that stays hidden until setTopic hands it a topic. After that it stays
 * visible, since nothing here hides it again.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Topic;

/**
 * 相关视频列表的头部: 当前视频所在的 (还没订阅的) 专题
 */
public class VideoDescTop extends LinearLayout {

	public HorizontalPlayTopicView mTopicView;

	public VideoDescTop(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTopicView = new HorizontalPlayTopicView(context);
		mTopicView.setVisibility(View.GONE);
		addView(mTopicView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTopic(Topic topic) {
		mTopicView.setTopic(topic);
		mTopicView.setVisibility(View.VISIBLE);
	}
}
