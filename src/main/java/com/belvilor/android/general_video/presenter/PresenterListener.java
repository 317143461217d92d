/*
 * Callback contract through which a presenter hands back video lists, topic lists, or a no-data
 * signal.
 */
package com.belvilor.android.general_video.presenter;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface PresenterListener<T> {

	public void onProvideVideos(List<T> videos, boolean showRefresh);

	public void onProvideTopics(List<Topic> topics);

	/**
	 * 无数据响应
	 */
	public void onEmpty();
}
