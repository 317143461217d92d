/*
 * Top card for play from downloaded videos: the constructor sets a fixed title and hides the
 * picture, count and like key, and fillData replaces the list, marks the playing video and scrolls
 * to it.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;
import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.AbstractPlayCardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;

/**
 * 从缓存播放时顶部的卡片: 已下载的缓存视频
 */
public class KeptHeaderView extends AbstractPlayHeaderView {

	public KeptHeaderView(Context context, String source) {
		super(context, source);
		mCardNameTv.setText(R.string.play_header_kept);
		mTopicPic.setVisibility(View.GONE);
		mCardAttendCountTv.setVisibility(View.GONE);
		mLikeBtn.setVisibility(View.GONE);
	}

	@Override
	protected String getRefer() {
		return "pplay_kept";
	}

	@Override
	public void fillData(AbstractPlayCardContent content) {
		// Other content types, or null cards, leave the list as it was.
		if (content instanceof PlaylistVideosContent && ((PlaylistVideosContent) content).cards != null) {
			mAdapter.setList(((PlaylistVideosContent) content).cards);
			mAdapter.setCurPlayVideo(mCurPlayVideo);
			mAdapter.notifyDataSetChanged();
			mListView.scrollToPosition(getCurVideoPos());
		}
	}
}
