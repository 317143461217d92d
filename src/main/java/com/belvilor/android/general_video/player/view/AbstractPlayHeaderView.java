/*
 * Base of the play page's top cards. init inflates a title row and a horizontal RecyclerView fed
 * by a HomeRecyclerAdapter, hidden until showHeader. Subclasses supply a refer and fill the list
 * in fillData, and scrolling to either end asks the LoadDataListener for another page. Videos are
 * looked up in the list by wid, which drives the highlight of the playing video, finding the next
 * one and deciding whether to reload. A tapped video stops the current one and plays on the same
 * activity, and flow ads are cached by list position.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.content.AbstractPlayCardContent;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.AppAdUtil;

/**
 * 播放页顶部的卡片 (趣单、缓存、搜索结果等): 标题行和横向的视频列表, 正在播放的一条高亮;
 * 数据由它的 BasePlayCardController 载入后填入 (fillData)
 */
public abstract class AbstractPlayHeaderView extends LinearLayout implements View.OnClickListener,
		AbsRecyclerViewHolder.OnItemClickListener, AppAdGetListener {

	/** 翻页: 由控制器载入前一页/后一页 */
	public interface LoadDataListener {
		void loadPrePage();

		void loadNextPage();
	}

	protected PlayActivity mActivity;
	/** 播放来源 (BasePlayCardController.FLAG_FROM_*) */
	protected String mSource;
	protected String mQuery;
	protected Video mCurPlayVideo;
	protected TextView mCardNameTv;
	protected TextView mCardAttendCountTv;
	protected ImageView mTopicPic;
	protected TextView mLikeBtn;
	protected RecyclerView mListView;
	protected HomeRecyclerAdapter mAdapter;
	/**
	 * Ads are cached by list position, so a position keeps the same ad across rebinds.
	 */
	protected ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
	protected LoadDataListener mLoadDataListener;

	public AbstractPlayHeaderView(Context context, String source) {
		super(context);
		mSource = source;
		init();
	}

	public AbstractPlayHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbstractPlayHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The cast requires the view to be created with a PlayActivity as its context.
		mActivity = (PlayActivity) getContext();
		setOrientation(VERTICAL);
		// The card starts hidden and only showHeader reveals it.
		setVisibility(GONE);
		LayoutInflater.from(getContext()).inflate(R.layout.include_play_header_view, this);
		mCardNameTv = (TextView) findViewById(R.id.tv_card_name);
		mCardAttendCountTv = (TextView) findViewById(R.id.tv_card_attend_count);
		mTopicPic = (ImageView) findViewById(R.id.iv_topic_pic);
		mLikeBtn = (TextView) findViewById(R.id.tv_like_btn);
		mListView = (RecyclerView) findViewById(R.id.rv_header_videos);
		mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		// getRefer is abstract and called here, before any subclass constructor body runs, so it
		// must not depend on subclass fields.
		mAdapter = new HomeRecyclerAdapter(getContext(), getRefer(), this);
		// Starting with an empty list lets getList and the item count work before the first
		// fillData.
		mAdapter.setList(new java.util.ArrayList<CardContent.Card>());
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mLikeBtn.setOnClickListener(this);
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (mLoadDataListener == null) {
					return;
				}
				// For example with 10 items, scrolling right while item 9 is visible asks for the
				// next page; this fires on each such scroll event, so the listener may be called
				// repeatedly.
				if (dx > 0 && lm.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
					mLoadDataListener.loadNextPage();
				} else if (dx < 0 && lm.findFirstVisibleItemPosition() == 0) {
					mLoadDataListener.loadPrePage();
				}
			}
		});
	}

	protected abstract String getRefer();

	public abstract void fillData(AbstractPlayCardContent content);

	public void setOnLoadDataListener(LoadDataListener listener) {
		mLoadDataListener = listener;
	}

	public void setPlayVideo(Video video) {
		mCurPlayVideo = video;
	}

	public void setQuery(String query) {
		mQuery = query;
	}

	public void showHeader() {
		setVisibility(VISIBLE);
	}

	public boolean hasHeaderData() {
		return mAdapter.getItemCount() > 0;
	}

	/** 标出正在播放的视频 */
	public void setPlayFlag(Video playVideo) {
		mCurPlayVideo = playVideo;
		mAdapter.setCurPlayVideo(playVideo);
		mAdapter.notifyDataSetChanged();
	}

	/** 列表里当前视频的下一个, 没有时为 null */
	public Video getNextVideoFromList(Video curVideo) {
		int pos = getVideoPos(curVideo);
		// pos >= 0 in the condition makes a video not in the list give null; the scan then skips
		// cards without a video, so an ad at 4 is passed over for the video at 5.
		for (int i = pos + 1; pos >= 0 && i < mAdapter.getItemCount(); i++) {
			CardContent.Card card = mAdapter.getList().get(i);
			if (card.video != null) {
				return card.video;
			}
		}
		return null;
	}

	public PlayList getPlayList() {
		return null;
	}

	/** 换了播放来源或视频不在列表里 (还没有数据) 时要重新载入 */
	public boolean needRefreshHeaderData(Video video, String from) {
		// For example the same video from the same source keeps the list, while a null from never
		// by itself forces a reload.
		return getVideoPos(video) < 0 || (from != null && !from.equals(mSource));
	}

	protected int getCurVideoPos() {
		// Clamped to 0 so a video missing from the list scrolls to the start.
		return Math.max(0, getVideoPos(mCurPlayVideo));
	}

	private int getVideoPos(Video video) {
		for (int i = 0; video != null && i < mAdapter.getItemCount(); i++) {
			CardContent.Card card = mAdapter.getList().get(i);
			// Matching is by wid, so a different Video object with the same wid counts as the same
			// video.
			if (card.video != null && video.wid.equals(card.video.wid)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
	}

	/** 点一个视频在本页播放 */
	@Override
	public void onItemClick(View view, int position) {
		try {
			Video video = mAdapter.getList().get(position).video;
			// Cards without a video and the video already playing are ignored.
			if (video == null || mActivity.isSameVideo(video)) {
				return;
			}
			// false with playOther true stops the current video but keeps the activity open for
			// the new one.
			mActivity.mPlayer.stopPlayVideo(false, true);
			mActivity.playVideos(video, position, getRefer(), mSource);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		if (!mBaiduAdMap.containsKey(position)) {
			// The ad index is the count cached so far, so new positions 3 then 8 get ads 0 and 1;
			// a null result is not cached and that position asks again next time.
			IBaseAd ad = AppAdUtil.getInstance().getFlowAd(mBaiduAdMap.size());
			if (ad == null) {
				return null;
			}
			mBaiduAdMap.put(position, ad);
		}
		return mBaiduAdMap.get(position);
	}

	@Override
	public void setNativeResponseByPosition(int position, IBaseAd nativeResponse) {
		mBaiduAdMap.put(position, nativeResponse);
	}
}
