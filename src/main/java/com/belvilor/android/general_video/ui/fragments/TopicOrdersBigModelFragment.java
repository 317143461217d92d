/*
 * Shows a topic's ranked videos in an auto-playing list and loads them five at a time. The topic
 * comes from the arguments set by getInstance and read in onCreate; the adapter is created once,
 * its creation triggers the first load, and later view recreations reuse it. Each load runs a
 * RequestDataTask that fetches synchronously in the background and appends the parsed videos to
 * the adapter, and mVideosContent keeps the last response so its last_post cursor drives the next
 * page. The host must be a TopicVideosActivity.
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

public class TopicOrdersBigModelFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	private TopicVideosActivity mContext;
	private Topic mTopic;
	public AutoPlayListView mListView;
	private TopicVideoListBigModelAdapter mAdapter;
	private LoadStatusView mStatusView;
	public VideosContent mVideosContent;

	/**
	 * REQUEST_FIRST drives the full status view, while REQUEST_MORE only ends the list's load-more
	 * footer.
	 */
	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_MORE = 1;

	public static TopicOrdersBigModelFragment getInstance(Topic topic) {
		TopicOrdersBigModelFragment fragment = new TopicOrdersBigModelFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic", topic);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (TopicVideosActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments returns null when the fragment was not built through getInstance, so this
		// line then throws.
		mTopic = (Topic) getArguments().getSerializable("topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layer_topic_recom_big_model, null);
		mListView = (AutoPlayListView) rootView.findViewById(R.id.apl_list);
		mStatusView = (LoadStatusView) rootView.findViewById(R.id.v_status);

		// The adapter outlives view recreation, so the first load happens only once; later views
		// just rebind the existing adapter.
		if (mAdapter == null) {
			mAdapter = new TopicVideoListBigModelAdapter(mContext, "pto", mTopic);
			requestData(REQUEST_FIRST);
		}
		mAdapter.setAbsView(mListView);

		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		return rootView;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		requestData(REQUEST_MORE);
	}

	@Override
	public void onError() {
		// Both retries use REQUEST_FIRST but keep mVideosContent, so after an earlier page has
		// loaded the request still sends that page's start cursor.
		requestData(REQUEST_FIRST);
	}

	@Override
	public void onEmptyError() {
		requestData(REQUEST_FIRST);
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("pto");
		if (mListView != null) {
			// Playback follows page visibility: resuming starts the current item and pausing or
			// destroying stops it.
			mListView.playCurrentVideo();
		}
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pto");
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

	/**
	 * 更新加载好的数据
	 */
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

		private List<Object> toObjectList(List<?> list) {
			List<Object> newList = null;
			// Returns null rather than an empty list; onPostExecute calls it only after checking
			// that datas is non-empty.
			if (CommonUtil.isEmpty(list)) {
				newList = null;
			} else {
				newList = new ArrayList<Object>();
				for (Object item : list) {
					newList.add(item);
				}
			}
			return newList;
		}

		private String getRequestUrl() {
			ParamBuilder builder = new ParamBuilder();
			// A missing topic sends an empty cid.
			builder.append("cid", mTopic == null ? "" : mTopic.cid);
			builder.append("size", 5);
			// The first request has no start parameter; each later one continues from the stored
			// last_post.
			if (mVideosContent != null) {
				builder.append("start", mVideosContent.last_post);
			}
			String urlFormat = WaquAPI.getInstance().getHost() + "v2.1/m/and/%s/rankings.json";
			String url = String.format(urlFormat, PrefsUtil.getProfile());
			return WaquAPI.parseGetUrl(builder.getParamList(), url);
		}

		@Override
		protected void onPreExecute() {
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getRequestUrl();

			// getSync blocks, which is why the URL is built and fetched in doInBackground instead
			// of on the main thread.
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			} else if (mLoadType == REQUEST_MORE) {
				mListView.loadMoreComplete();
			}
			// Each response replaces the stored content. A failed parse keeps the previous
			// content, so the next request continues from the same cursor.
			VideosContent previous = mVideosContent;
			mVideosContent = JsonUtil.fromJson(result, VideosContent.class);
			if (mVideosContent != null && !CommonUtil.isEmpty(mVideosContent.datas)) {
				List<Object> list = toObjectList(mVideosContent.datas);
				// recommended topics go right after the first video
				if (!CommonUtil.isEmpty(mVideosContent.getRecomTopics())) {
					// datas is non-empty here, so index 1 is valid: [v1, v2, v3] becomes [v1,
					// topics, v2, v3].
					list.add(1, mVideosContent.getRecomTopics());
				}
				// Pages accumulate, since each response is appended instead of replacing the list.
				mAdapter.addAll(list);

				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();
				if (mLoadType == REQUEST_FIRST) {
					// On the first load, message 1 goes to the activity's handler after 100 ms,
					// but only while tab 1 is selected.
					if (mContext.getSelectTab() == 1) {
						mContext.mHandler.sendEmptyMessageDelayed(1, 100);
					}
				}
			} else {
				if (mVideosContent == null) {
					mVideosContent = previous;
				}
				// Only a first load shows the empty or network-error state; a failed load-more
				// just hides the footer below.
				if (mLoadType == REQUEST_FIRST) {
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
				mListView.setHideFooter();
			}
		}
	}

}
