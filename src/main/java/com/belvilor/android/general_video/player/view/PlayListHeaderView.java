/*
 * Playlist top card: fillData shows the playlist's name, total and picture when the content
 * carries them, then replaces, prepends or appends the page of cards by loadType, marks the
 * playing video again, and scrolls to it only when asked.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.content.AbstractPlayCardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;

/**
 * 播放趣单里的视频时顶部的趣单卡片: 趣单名、视频数和趣单的视频, 前后翻页
 */
public class PlayListHeaderView extends AbstractPlayHeaderView {

	protected PlayList mPlayList;

	public PlayListHeaderView(Context context, String source) {
		super(context, source);
	}

	public PlayListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayListHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getRefer() {
		return "pplay_qd";
	}

	@Override
	public PlayList getPlayList() {
		return mPlayList;
	}

	/** loadType 1 第一页, 2 前一页 (加在前面), 3 后一页 */
	@Override
	public void fillData(AbstractPlayCardContent content) {
		if (!(content instanceof PlaylistVideosContent)) {
			return;
		}
		PlaylistVideosContent pvc = (PlaylistVideosContent) content;
		// A page without a playlist keeps the earlier name, count, image and getPlayList value.
		if (pvc.playlist != null) {
			mPlayList = pvc.playlist;
			mCardNameTv.setText(mPlayList.name);
			mCardAttendCountTv.setText(String.valueOf(mPlayList.total));
			ImageLoaderUtil.loadImage(mPlayList.image, mTopicPic);
		}
		mLikeBtn.setVisibility(View.GONE);
		if (pvc.loadType == 2) {
			// Prepending shifts every adapter position; for example adding 20 cards moves the card
			// at 0 to 20.
			mAdapter.getList().addAll(0, pvc.cards);
		} else if (pvc.loadType == 3) {
			mAdapter.getList().addAll(pvc.cards);
		} else {
			mAdapter.setList(pvc.cards);
		}
		mAdapter.setCurPlayVideo(mCurPlayVideo);
		mAdapter.notifyDataSetChanged();
		// Only needLocate scrolls, so loading a page does not jump the list away from where the
		// user is.
		if (pvc.needLocate) {
			mListView.scrollToPosition(getCurVideoPos());
		}
	}
}
