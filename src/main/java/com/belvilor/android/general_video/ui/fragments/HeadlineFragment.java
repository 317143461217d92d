/*
 * Shows the recommended videos of one topic, passed in the arguments as a serialized Topic, in a
 * ListView under a LoadStatusView. The view tree is built on the first onCreateView, and that call
 * also starts the first LoadVideosTask; later calls detach the kept root from its old parent and
 * return it. The task reports loading, empty, completion or error on the status view. It wraps
 * each returned Video in a card of type "v" and replaces the adapter's list. A retry from the
 * status view's error listener runs the same task again, and getCards gives the loaded cards to
 * callers.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条的一个话题: 该话题的推荐视频列表。
 */
public class HeadlineFragment extends BaseFragment implements LoadStatusView.OnLoadErrorListener {

	/**
	 * Read in onCreate from the arguments; its cid picks the videos in the request and is also the
	 * adapter's refer cid.
	 */
	private Topic mTopic;
	private View mRootView;
	private LoadStatusView mStatusView;
	private HomeAdapter mAdapter;

	public static HeadlineFragment getInstance(Topic topic) {
		HeadlineFragment fragment = new HeadlineFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic", topic);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopic = (Topic) getArguments().getSerializable("topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the kept root must leave its old container before
		// the new one adds it; otherwise addView throws.
		if (mRootView == null) {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			mStatusView = new LoadStatusView(getActivity());
			mStatusView.setLoadErrorListener(this);
			root.addView(mStatusView);
			ListView listView = new ListView(getActivity());
			mAdapter = new HomeAdapter(getActivity(), "pheadline");
			mAdapter.setReferCid(mTopic.cid);
			listView.setAdapter(mAdapter);
			// Height 0 with weight 1 lets the list take all the height left below the status view.
			root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			mRootView = root;
			new LoadVideosTask().start(VideosContent.class);
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onError() {
		new LoadVideosTask().start(VideosContent.class);
	}

	public List<CardContent.Card> getCards() {
		// Null before the first onCreateView; afterwards the adapter's current list.
		return mAdapter == null ? null : mAdapter.getList();
	}

	private class LoadVideosTask extends GsonRequestWrapper<VideosContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("cid", mTopic.cid);
			builder.append("size", 20);
			// The profile from preferences goes into the path, and cid and size=20 go into the
			// query; no start offset is sent, so only the first 20 are fetched.
			String url = String.format(WaquAPI.getInstance().getHost() + "v2.1/m/and/%s/recommends.json", PrefsUtil.getProfile());
			return WaquAPI.parseGetUrl(builder.getParamList(), url);
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected void onSuccess(VideosContent response) {
			// A null reply and a reply with no videos both show the empty status and leave any
			// earlier list in place.
			if (response == null || CommonUtil.isEmpty(response.datas)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY);
				return;
			}
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
			for (Video video : response.datas) {
				CardContent.Card card = new CardContent.Card();
				card.ct = "v";
				card.video = video;
				cards.add(card);
			}
			mAdapter.setList(cards);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// The network status is chosen only when the device reports no connection; otherwise
			// the general error status is shown.
			mStatusView.setStatus(NetworkUtil.isConnected(getActivity()) ? LoadStatusView.Status.STATUS_ERROR : LoadStatusView.Status.STATUS_NET_ERROR);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_ERROR);
		}
	}
}
