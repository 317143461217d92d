/*
 * Recycler adapter for videos in which every item uses the play-header layout and holder. Binding
 * stores the item in mVideo and fills the image, title and subtitle. It then passes the video, its
 * topic cid (empty when there is no topic), mRefer and the position to analyticsScanedWids. The
 * item equal to mCurPlayVideo is shown in blue with "正在播放" in place of its duration.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.holder.PlayHeaderViewHolder;

/**
 * 带图片的横向列表
 */
public class HRecyclerWithPicAdapter extends AbsRecyclerVideoAdapter {

	/**
	 * Holds the item being bound. It is assigned before setViewInfo runs, because setViewInfo
	 * reads it rather than taking a parameter.
	 */
	private Video mVideo;


	public HRecyclerWithPicAdapter(Context mContext, String mRefer) {
		super(mContext, mRefer);
	}


	@Override
	public View inflateView(ViewGroup parent, int viewType) {
		return View.inflate(mContext, R.layout.list_item_play_header, null);
	}


	@Override
	protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
		return new PlayHeaderViewHolder(mContext, view);
	}


	@Override
	public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
		// With an empty list nothing is bound and no analytics call is made.
		if (CommonUtil.isEmpty(getList())) {
			return;
		}
		this.mVideo = getList().get(position);
		setViewInfo((PlayHeaderViewHolder) holder);
		// A video without a topic is reported with an empty cid instead of dereferencing null.
		analyticsScanedWids(mVideo, mVideo.getTopic() == null ? "" : mVideo.getTopic().cid, mRefer, position);
	}


	private void setViewInfo(PlayHeaderViewHolder holder) {
		ImageLoaderUtil.loadImage(mVideo.imgUrl, holder.mVideoImg);
		holder.mVideoTitle.setText(mVideo.title);
		if (mCurPlayVideo != null && mCurPlayVideo.equals(mVideo)) {
			holder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			holder.mVideoDuration.setText("正在播放");
		}else {
			holder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
			// Duration is scaled by 1000 as a long before formatting, so 90 becomes 90000L without
			// int overflow.
			holder.mVideoDuration.setText(StringUtil.generateTime(mVideo.duration * 1000L));
		}
	}

}
