/*
 * Lists a topic's recommended videos in an AutoPlayListView, five per request, through
 * RequestDataTask. That AsyncTask does a blocking GET on a background thread and parses the result
 * on the main thread. REQUEST_FIRST sends no start and replaces the adapter's list, while
 * REQUEST_MORE sends the previous answer's last_post as start and appends. mVideosContent keeps
 * only the last answer that had videos, so an empty or failed answer leaves the paging point where
 * it was. The host must be a TopicVideosActivity, which is cast on attach and asked for its
 * selected tab and handler after a first load. Playback starts on resume and stops on pause or
 * destroy.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题推荐: the topic's newest videos playing in place, five a page, paged on with the previous
 * answer's last_post; a pull down loads from the start again. The rank tab's sibling.
 */
public class TopicRecomBigModelFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	private TopicVideosActivity mContext;
	private Topic mTopic;
	public AutoPlayListView mListView;
	private TopicVideoListBigModelAdapter mAdapter;
	private LoadStatusView mStatusView;
	public VideosContent mVideosContent;

	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_MORE = 1;

	public static TopicRecomBigModelFragment getInstance(Topic topic) {
		TopicRecomBigModelFragment fragment = new TopicRecomBigModelFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic", topic);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity throws ClassCastException here.
		mContext = (TopicVideosActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopic = (Topic) getArguments().getSerializable("topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layer_topic_recom_big_model, null);
		mListView = (AutoPlayListView) rootView.findViewById(R.id.apl_list);
		mStatusView = (LoadStatusView) rootView.findViewById(R.id.v_status);
		// The adapter outlives the view, so only the first view creation requests data; later ones
		// reattach the same items.
		if (mAdapter == null) {
			mAdapter = new TopicVideoListBigModelAdapter(mContext, "ptr", mTopic);
			requestData(REQUEST_FIRST);
		}
		// Runs on every view creation, because each inflate gives a new list view.
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		return rootView;
	}

	@Override
	public void onRefresh() {
		requestData(REQUEST_FIRST);
	}

	@Override
	public void onMore() {
		requestData(REQUEST_MORE);
	}

	@Override
	public void onError() {
		requestData(REQUEST_FIRST);
	}

	@Override
	public void onEmptyError() {
		requestData(REQUEST_FIRST);
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("ptr");
		if (mListView != null) {
			mListView.playCurrentVideo();
		}
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("ptr");
		if (mListView != null) {
			mListView.stopPlayVideo();
		}
	}

	@Override
	public void destroy() {
		if (mListView != null) {
			mListView.stopPlayVideo();
		}
	}

	@Override
	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void requestData(int way) {
		new RequestDataTask(way).execute();
	}

	private class RequestDataTask extends AsyncTask<Void, Void, String> {

		private int mLoadType;

		public RequestDataTask(int type) {
			mLoadType = type;
		}

		private String getRequestUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("cid", mTopic == null ? "" : mTopic.cid);
			builder.append("size", 5);
			// A REQUEST_MORE before any answer with videos sends no start, so it asks for the same
			// page as a first load.
			if (mLoadType == REQUEST_MORE && mVideosContent != null) {
				builder.append("start", mVideosContent.last_post);
			}
			// The stored profile is placed into the path, so each profile has its own recommends
			// URL.
			String url = String.format(WaquAPI.getInstance().getHost() + "v2.1/m/and/%s/recommends.json", PrefsUtil.getProfile());
			return WaquAPI.parseGetUrl(builder.getParamList(), url);
		}

		@Override
		protected void onPreExecute() {
			// 刷新时列出的留着, 加载状态只在空列表上
			if (mLoadType == REQUEST_FIRST && mAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; a null result is handled in onPostExecute.
			return ServiceManager.getNetworkService().getSync(getRequestUrl());
		}

		@Override
		protected void onPostExecute(String result) {
			// The pull or load-more indicator is ended before parsing, whatever the answer holds.
			if (mLoadType == REQUEST_FIRST) {
				// Set first and overwritten below if a first load returns no videos.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
				mListView.refreshComplete();
			} else {
				mListView.loadMoreComplete();
			}
			VideosContent content = JsonUtil.fromJson(result, VideosContent.class);
			if (content != null && !CommonUtil.isEmpty(content.datas)) {
				mVideosContent = content;
				// A copy, so inserting the topics item does not change content.datas.
				List<Object> list = new ArrayList<Object>(mVideosContent.datas);
				// recommended topics go right after the first video
				if (!CommonUtil.isEmpty(mVideosContent.getRecomTopics())) {
					// The whole topic list becomes one row; for example, videos [v1, v2, v3]
					// become [v1, topics, v2, v3].
					list.add(1, mVideosContent.getRecomTopics());
				}
				if (mLoadType == REQUEST_FIRST) {
					mAdapter.setList(list);
				} else {
					mAdapter.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();
				// Only a first load made while the recommend tab is selected posts message 1 to
				// the activity's handler, 100 ms later.
				if (mLoadType == REQUEST_FIRST && mContext.getSelectTab() == TopicVideosActivity.TAB_REC) {
					mContext.mHandler.sendEmptyMessageDelayed(1, 100);
				}
			} else if (result != null || mAdapter.getCount() == 0) {
				// 没答上 (断网或出错) 时列出的和翻页点都留着
				if (mLoadType == REQUEST_FIRST) {
					// Reached when the answer has no videos and either text came back or nothing
					// is listed; a null result over shown items skips this block entirely. Only a
					// first load changes the status, to empty when connected and to network error
					// otherwise.
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
				// Hiding the footer ends the load-more row for this list.
				mListView.setHideFooter();
			}
		}
	}
}
