/*
 * Shows search results as a playlist under the player, on top of AbstractPlayHeaderView. fillData
 * takes PlaylistVideosContent pages whose loadType is 1 for refresh, 2 for cards added at the top
 * and 3 for cards added at the bottom; it mixes in ad cards when the ad map exists, updates the
 * adapter list and may scroll to the playing video. The header shows the query and a follow button
 * that SearchVideoKeeper toggles, and the success callbacks keep mSearchContent.isLike in step
 * with it.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.AbstractPlayCardContent;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.keeper.SearchVideoKeeper;
import com.belvilor.android.general_video.ui.card.AbstractAdCard;
import com.belvilor.android.general_video.utils.AppAdUtil;

/**
 * 搜索视频列表
 * 
 */
public class SearchVideoView extends AbstractPlayHeaderView implements
		SearchVideoKeeper.AttendSearchVideoListener {

	/**
	 * Latest page received; also carries the isLikeAble and isLike flags read by the header and
	 * the follow button.
	 */
	private PlaylistVideosContent mSearchContent;

	public SearchVideoView(Context context, String source) {
		super(context, source);
	}

	public SearchVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected String getRefer() {
		return "pplay_search";
	}

	@Override
	public void setQuery(String title) {
		super.setQuery(title);
		updateKeptView();
	}

	public void updateKeptView() {
		// The query is placed in front of the fixed suffix; the topic picture and the follower
		// count are always hidden here.
		mCardNameTv.setText(String.format("%1$s搜索的结果", mQuery));
		mTopicPic.setVisibility(View.GONE);
		mCardAttendCountTv.setVisibility(View.GONE);

		if (mSearchContent != null) {
			mLikeBtn.setVisibility(mSearchContent.isLikeAble ? View.VISIBLE
					: View.GONE);
			updateAttendStatus(mSearchContent.isLike);
		} else {
			// Until a page arrives, the follow button stays hidden.
			mLikeBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void fillData(AbstractPlayCardContent content) {
		// Content of any other type is ignored, leaving the earlier page in place.
		if (content == null || !(content instanceof PlaylistVideosContent)) {
			return;
		}
		mSearchContent = (PlaylistVideosContent) content;
		// load types: 1 = refresh, 2 = load more at top, 3 = load more at bottom
		if (mSearchContent.loadType == 1) {
			updateKeptView();
		}

		if (mSearchContent == null || CommonUtil.isEmpty(mSearchContent.cards)) {
			// loadEnd clears the list only for a refresh, so an empty top or bottom page keeps the
			// cards already shown.
			loadEnd();
			return;
		}
		if (mBaiduAdMap != null) {
			// A refresh clears the ad map and passes true; other loads pass false; both pass the
			// current ad count and the page's flowPage.
			if(mSearchContent.loadType == 1){
				mBaiduAdMap.clear();
				mSearchContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mSearchContent.cards, true, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mSearchContent.flowPage);
			}else{
				mSearchContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mSearchContent.cards, false, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mSearchContent.flowPage);
			}
		}
		refreshContentView();
		smoothScroll();

		mAdapter.setCurPlayVideo(mCurPlayVideo);
	}

	/**
	 * 刷新界面
	 */
	private void refreshContentView() {
		// Reads mCurPlayVideo.wid, so a video must already be playing when a page is filled.
		mAdapter.setReferWid(mCurPlayVideo.wid);
		// Type 2 inserts the new cards at the front of the list. Type 3 appends them at the end,
		// and refresh replaces the list with them.
		if (mSearchContent.loadType == 2) {
			mListView.smoothScrollToPosition(mSearchContent.cards.size());
			mAdapter.getList().addAll(0, mSearchContent.cards);
			mAdapter.notifyDataSetChanged();
		} else {
			if (mSearchContent.loadType == 3) {
				mAdapter.getList().addAll(mSearchContent.cards);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.getList().clear();
				mAdapter.getList().addAll(mSearchContent.cards);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 滑动到指定位置
	 */
	private void smoothScroll() {
		if (mSearchContent.needLocate) {
			// Posted 500 ms later so the scroll to the current video's position runs after the
			// adapter change above.
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.smoothScrollToPosition(getCurVideoPos());
				}
			}, 500);
		}
	}

	/**
	 * 清空数据
	 */
	private void loadEnd() {
		if (mSearchContent.loadType == 1) {
			// The count is taken before clean() so notifyItemRangeRemoved is given the old size.
			int itemCount = mAdapter.getList().size();
			mAdapter.clean();
			mAdapter.notifyItemRangeRemoved(0, itemCount);
		}
	}

	@Override
	public void onClick(View v) {
		// Follows when the search is not yet followed and unfollows when it is; clicks are ignored
		// until the page reports isLikeAble.
		if (v == mLikeBtn && mSearchContent != null && mSearchContent.isLikeAble) {
			if (mSearchContent.isLike) {
				new SearchVideoKeeper().cancelAttendSearchVideo(mActivity, mQuery,getRefer(), this);
			} else {
				new SearchVideoKeeper().attendSearchVideo(mActivity, mQuery, getRefer(), this);
			}
		}
	}
	
	@Override
	public void onItemClick(View view, int position) {
		try {
			if(view instanceof AbstractAdCard){
				((AbstractAdCard)view).onClick(view);
			}else{
				CardContent.Card card = (CardContent.Card) mAdapter.getList().get(position);
				Video video = card.video;
				if (mActivity.isSameVideo(video)) {
					return;
				}
				// Passed to playVideos so the new playback is marked as started from search
				// results.
				mSource = "flag_from_search_video";
				mActivity.mPlayer.stopPlayVideo(false,true);
				mActivity.playVideos(video, position, getRefer(), mSource);
			}
		} catch (Exception e) {
			// Any exception while handling the tap is logged and the tap is dropped.
			LogUtil.e(e);
		}
	}

	@Override
	public void attendSearchVideoSuccess() {
		if (mSearchContent != null) {
			// The stored flag is updated so the next click sends the opposite request.
			mSearchContent.isLike = true;
		}
		
		updateAttendStatus(true);
	}

	@Override
	public void cancelSearchVideoSuccess() {
		if (mSearchContent != null) {
			mSearchContent.isLike = false;
		}
		
		updateAttendStatus(false);
	}

	private void updateAttendStatus(boolean isLike) {
		if (isLike) {
			mLikeBtn.setText(R.string.app_btn_attended);
			mLikeBtn.setTextColor(getResources().getColor(
					R.color.text_color_third_main));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mLikeBtn.setText(R.string.app_btn_attend);
			mLikeBtn.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

}
