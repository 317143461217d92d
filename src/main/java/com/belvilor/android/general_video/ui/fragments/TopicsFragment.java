/*
 * Lists the names of the liked topics read from TopicDao in a plain ListView and opens a topic's
 * videos on click. mTopics and the adapter's strings are rebuilt together in showLikedTopics, so a
 * row's position is also its index in mTopics. The list is rebuilt when the view is created, on
 * each resume, and after syncLikedTopics has run TopicLike.syncLikeTopics.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.ui.TopicVideosActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题 (MainActivity 的第二个标签): 订阅的专题, 点击进入专题的视频; 订阅改变后重新显示
 * (showLikedTopics), 强制订阅后把订阅同步到服务器 (syncLikedTopics).
 */
public class TopicsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept in the same order as the adapter's names, so a click position indexes this list
	 * directly.
	 */
	private final List<Topic> mTopics = new ArrayList<Topic>();
	private ArrayAdapter<String> mAdapter;

	public static TopicsFragment getInstance() {
		return new TopicsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		showLikedTopics();
		return listView;
	}

	public void showLikedTopics() {
		// Before onCreateView there is nothing to fill; the next view creation calls this again.
		if (mAdapter == null) {
			return;
		}
		mTopics.clear();
		mTopics.addAll(TopicDao.getInstance().getLikedTopics());
		// ArrayAdapter notifies the list on each clear and add by default, so the rows update
		// without a separate notify call.
		mAdapter.clear();
		for (Topic topic : mTopics) {
			mAdapter.add(topic.name);
		}
	}

	public void syncLikedTopics() {
		TopicLike.syncLikeTopics();
		showLikedTopics();
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("ptopic");
		showLikedTopics();
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("ptopic");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no header rows, the clicked position matches the index in mTopics.
		TopicVideosActivity.invoke(getActivity(), mTopics.get(position), "ptopic");
	}
}
