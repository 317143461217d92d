/*
 * Play-screen tab listing local videos, reordered so that videos in the current video's playlist
 * come first, then those in its topic, then the rest. The view is built and loaded once in
 * onCreateView. Item taps stop the player and hand the chosen video to PlayActivity. getPlayNexter
 * picks the first listed video whose wid is not among the activity's play records, and a load
 * error retries loadData.
 */
package com.belvilor.android.general_video.player;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.LocalVideoUtils;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.util.ArrayList;
import java.util.List;

public class LocalVideosFragment extends AbstractRelatePlayFragment implements AdapterView.OnItemClickListener,View.OnTouchListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Set in onAttach, which runs before onCreateView, so loadData can use it.
	 */
	private PlayActivity mContext;
	private ListView mListView;
	public LocalVideoAdapter mAdapter;

	private View mRootView;
	
	private LoadStatusView mLoadStatusView;
	
	@Override
	public Video getPlayNexter() {
		// Returns null when no list is loaded; otherwise list order decides, so playlist matches
		// are offered before topic matches.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}
		for (Video v : mAdapter.getList()) {
			if (!mContext.getPlayRecords().contains(v.wid)) {
				return v;
			}
		}

		// every video has already been played
		return null;
	}

	@Override
	public int getAbleTab() {
		return 0;
	}

	@Override
	public void playNextTab(int index) {}
	
	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("pplays_lv");
	}
	
	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pplays_lv");
	}

	public static LocalVideosFragment getInstance() {
		return new LocalVideosFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (PlayActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is built and loaded only once and reused when the fragment view is recreated,
		// keeping the loaded list.
		if (mRootView == null) {
			initView();
			loadData();
			registListener();
		}
		
		// Because the same layout cannot be added multiple times
		ViewGroup parent = (ViewGroup) mRootView.getParent();

		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void initView() {
		mRootView = View.inflate(mContext, R.layout.layer_play_local_videos, null);
		
		mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		
		mListView = (ListView) mRootView.findViewById(R.id.video_play_local_list);

		mAdapter = new LocalVideoAdapter(mContext, "pplays_lv");
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
	}
	
	private void registListener(){
		mListView.setOnTouchListener(this);
		mListView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
	}

	private void showLoading(){
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
	}
	
	private void showLoaded(){
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
	}
	
	/**
	 * Load the local videos, putting those of the same playlist first,
	 * then those of the same topic
	 */
	private void loadData() {
		showLoading();
		Video video = mContext.getCurVideo();
		Topic topic = video.getTopic();
		List<Video> vl = new ArrayList<Video>();//videos in the same playlist
		List<Video> vtl = new ArrayList<Video>();//videos in the same topic
		// The videos come from LocalVideoUtils for the current video, which must be non-null here.
		List<Video> videoIds = LocalVideoUtils.getLocalVideosForTime(video);
		for (int i = 0; i< videoIds.size(); i++) {
			Video tv = videoIds.get(i);
			if (!TextUtils.isEmpty(video.playlist) && video.playlist.equals(tv.playlist)) {
				vl.add(tv);
				// Removing at i shifts the next element into slot i, so i is stepped back to avoid
				// skipping it.
				videoIds.remove(i);
				i -= 1;
			}else if (topic != null && topic.cid.equals(tv.cid)) {
				vtl.add(tv);
				videoIds.remove(i);
				i -= 1;
			}
		}
		showLoaded();
		// Inserting the topic group at 0 first and the playlist group at 0 second puts the
		// playlist group first: with A in the topic, B in the playlist and C in neither, the
		// result is B, A, C.
		videoIds.addAll(0, vtl);
		videoIds.addAll(0, vl);
		
		if (CommonUtil.isEmpty(videoIds)) {
			showLoaded();
			mAdapter.clean();
		} else {
			mAdapter.setList(videoIds);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed so the list still scrolls and receives
		// clicks.
		mContext.animaBottomBar(event);
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				return;
			}
			mContext.mWrapPlayer.getPlayer().stopPlayVideo(false);
			// Header views count as list positions, so they are subtracted to get the index into
			// the adapter list.
			int pos = position - mListView.getHeaderViewsCount();
			mContext.playVideos(mAdapter.getList().get(pos), pos, mContext.getRefer());
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		if (mAdapter != null) {
			mAdapter = null;
		}

	}

	@Override
	public void onError() {
		loadData();
	}
}
