/*
 * Supplies the related-content pane of the play screen and decides which video plays next. On
 * first view creation it builds a list with a topic header and a playlist header, then starts two
 * independent network requests: one fills the adapter with related videos, the other fills the
 * playlist header and stores the result on the host activity. The playlist callback and the
 * successful video callback both end by trying to show the current video's topic in the topic
 * header. getPlayNexter dispatches on the activity's video source and, for related videos without
 * a playlist, picks the first adapter entry not yet in the activity's play records. The host must
 * be a PlayActivity, because every request and click goes through mContext.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.RelatePlaylistContent;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.player.AbstractRelatePlayFragment;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.RelateVideoAdapter2;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.general_video.ui.extendviews.RelatePlaylistHeaderView;
import com.belvilor.android.general_video.ui.extendviews.VideoDescTop;

import java.util.Iterator;
import java.util.List;

public class RelateVideosFragment extends AbstractRelatePlayFragment implements LoadStatusView.OnLoadErrorListener, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private View mRootView;
	private LoadStatusView mLoadView;
	private ListView mListView;
	public RelatePlaylistHeaderView mPlaylistHeader;
	public VideoDescTop mTopicHeader;
	public RelateVideoAdapter2 mAdapter;
	private PlayActivity mContext;

	@Override
	public Video getPlayNexter() {

		// Topic videos defer to the activity's topic queue, related playlists and related videos
		// both go through getVideo, and any other source returns null.
		switch (mContext.mVideoSource) {
		case TOPIC_VIDEO:
			return mContext.getTopicNextVideo();
		case RELATE_PLAYLIST:
		case RELATE_VIDEO:
			return getVideo();
		default:
			return null;
		}
	}

	private Video getVideo() {
		// A current video with no playlist draws the next video from the related list; otherwise
		// the activity advances within the playlist.
		return StringUtil.isNull(mContext.getCurVideo().playlist) ? getNextRelateVideo() : mContext
				.getPlaylistNextVideo();
	}

	private Video getNextRelateVideo() {
		// mAdapter is only created in onCreateView, so null means the view was never built; an
		// empty adapter means the request has not finished or returned nothing.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}

		Object ob = null;

		// first related video that has not been played yet
		for (Iterator<?> iterator = mAdapter.getList().iterator(); iterator.hasNext();) {
			ob = iterator.next();

			if (ob instanceof Video) {
				Video video = (Video) ob;

				// A wid found in the activity's play records counts as played, so with records {a,
				// b} and a list [a, b, c], c is returned.
				if (!mContext.getPlayRecords().contains(video.wid)) {
					return (Video) ob;
				}
			}
		}
		// Reached when every Video entry has been played or the list holds no Video at all.
		return null;
	}

	@Override
	public int getAbleTab() {
		return 0;
	}

	@Override
	public void playNextTab(int curTab) {

	}

	@Override
	public void onFragmentResume() {
		// Uses the same page name as the adapter; onFragmentPause closes it with onPageEnd.
		Analytics.getInstance().onPageStart("pplays");
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pplays");
	}

	public static RelateVideosFragment getInstance() {
		return new RelateVideosFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException for any other host activity; every later use of mContext
		// relies on this cast.
		mContext = (PlayActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and kept, so the requests run only on the first onCreateView
		// and later calls reuse the same list and loaded data.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.layer_relate_videos, null);
			mLoadView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

			mListView = (ListView) mRootView.findViewById(R.id.sov_list);

			mPlaylistHeader = new RelatePlaylistHeaderView(mContext);
			mAdapter = new RelateVideoAdapter2(mContext, "pplays");

			mTopicHeader = new VideoDescTop(mContext);
			// The headers are added before setAdapter, which older ListView versions require.
			mListView.addHeaderView(mTopicHeader);
			// With both headers added, getHeaderViewsCount is 2, which onItemClick subtracts from
			// the clicked position.
			mListView.addHeaderView(mPlaylistHeader);

			mListView.setAdapter(mAdapter);

			setListeners();
			requestData();
			requestPlaylistData();
		}

		// The kept view may still belong to the previous container, and adding a view that already
		// has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void setListeners() {
		mListView.setOnTouchListener(this);
		mListView.setOnItemClickListener(this);
		mPlaylistHeader.setOnPlaylistItemClickListener(new MPlaylistClickListener());

		mLoadView.setLoadErrorListener(this);

		mTopicHeader.mTopicView.setOnClickListener(this);

		mTopicHeader.mTopicView.setOnTopicLikedFeedbackRecomTopics(new OnTopicLikedListener() {

			@Override
			public void onCancelLikeTopic() {
				mTopicHeader.mTopicView.refresh();
			}

			@Override
			public void onTopicLiked(Topic t, List<Topic> recomList) {
				// Recommended topics are shown only while the activity is not finishing; both
				// callbacks refresh the topic view so its liked state is redrawn.
				if (mContext != null && !mContext.isFinishing()) {
					mContext.showRecomTopics(recomList, t);
					mTopicHeader.mTopicView.refresh();
				}
			}
		});
	}

	private void requestData() {
		showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
		ServiceManager.getNetworkService().get(getRequestUrl(), new RequestListener() {

			@Override
			public void onComplete(int statusCode, String content) {
				// Success needs HTTP 200 and a non-empty body; anything else is handled as a
				// failure below.
				if (statusCode == 200 && !TextUtils.isEmpty(content)) {
					showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
					VideosContent videosContent = JsonUtil.fromJson(content, VideosContent.class);

					if (videosContent != null && !CommonUtil.isEmpty(videosContent.datas)) {
						// The response replaces the whole adapter list rather than appending to
						// it.
						mAdapter.getList().clear();
						mAdapter.getList().addAll(videosContent.datas);

						mAdapter.notifyDataSetChanged();
					} else {
						showLoadStatus(LoadStatusView.Status.STATUS_EMPTY);
					}
					// Runs after any successful response, even one that yields an empty list.
					setTopicHeaderView();
				} else {
					// The error state is shown only when the device is offline; a connected
					// failure shows the empty state, and the adapter is cleared either way.
					showLoadStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
					mAdapter.clean();
				}
			}
		});
	}

	private String getRequestUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("wid", mContext.getCurVideo().wid);
		builder.append("size", 10);
		// The profile is placed in the path, while wid and a page size of 10 go in the query
		// string.
		String url = String.format(WaquAPI.getInstance().getHost() + "v2/m/and/%s/vrv.json", PrefsUtil.getProfile());
		return WaquAPI.parseGetUrl(builder.getParamList(), url);
	}

	private void requestPlaylistData() {
		mPlaylistHeader.showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
		ServiceManager.getNetworkService().get(getPlaylistUrl(), new RequestListener() {

			@Override
			public void onComplete(int statusCode, String content) {
				// The status code is not checked here: a failed or empty parse leaves the header's
				// list and the activity's mRelatePlaylistContent unchanged.
				mPlaylistHeader.showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
				RelatePlaylistContent playlistContent = JsonUtil.fromJson(content, RelatePlaylistContent.class);

				if (playlistContent != null && !CommonUtil.isEmpty(playlistContent.datas)) {
					mContext.mRelatePlaylistContent = playlistContent;
					mPlaylistHeader.setPlaylist(playlistContent.datas);
				}

				setTopicHeaderView();
			}
		});
	}

	public void setTopicHeaderView() {
		Topic topic = mContext.getCurVideo().getTopic();
		// The header is set only for a topic that exists, is not a headline and is not already
		// liked in TopicDao; since both callbacks call this, the same topic can be set twice.
		if (topic != null && !topic.headline && !TopicDao.getInstance().liked(topic.cid)) {
			mTopicHeader.setTopic(mContext.getCurVideo().getTopic());
		}
	}

	private String getPlaylistUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("playlist", mContext.getCurVideo().playlist);
		String url = String.format(WaquAPI.getInstance().getHost() + "v2_1/m/and/v/%s/relatedplaylist.json", PrefsUtil.getProfile());
		return WaquAPI.parseGetUrl(builder.getParamList(), url);
	}

	public void showLoadStatus(LoadStatusView.Status status) {
		mLoadView.setStatus(status);
	}

	class MPlaylistClickListener implements RelatePlaylistHeaderView.OnRelatePlaylistItemClickListener {

		@Override
		public void onItemClick(PlayList playlist) {
			mContext.updatePlaylist(playlist, true, false);
		}

		@Override
		public void onMoreClick() {
			// update list view
			mContext.updateRelatePlaylistView();
		}
	}

	@Override
	public void onError() {
		// Retrying from the load view reloads only the related videos, not the playlist header.
		requestData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mContext.animaBottomBar(event);
		// Returning false leaves scrolling and item clicks to the list; the touch is only
		// forwarded to animate the activity's bottom bar.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mTopicHeader.mTopicView) {
			mContext.showTopicVideosViewFromCache(mTopicHeader.mTopicView.mTopic);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Clicked positions include the two header rows, so position 2 maps to list index 0; a
			// header click gives a negative index, and that exception is caught and logged below.
			Video video = (Video) mAdapter.getList().get(position - mListView.getHeaderViewsCount());
			// The source is set before playback starts, so getPlayNexter later takes the
			// related-video branch.
			mContext.mVideoSource = PlayActivity.VideoSource.RELATE_VIDEO;
			mContext.mWrapPlayer.getPlayer().stopPlayVideo(false);
			mContext.playVideos(video, position, mContext.getRefer(), mContext.getCurVideo().wid);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
