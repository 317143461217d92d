/*
 * Binds a video's thumbnail, title and duration for a play page's horizontal list, and marks the
 * row of the video now playing. Both the title colour and the duration text are set on every bind,
 * so a recycled row never keeps another row's highlight.
 */
package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

/**
 * 播放页横向列表中带图的视频 (list_item_play_header)。
 */
public class PlayHeaderViewHolder extends AbsRecyclerViewHolder<Video> {

	public ImageView mVideoImg;
	public TextView mVideoTitle;
	public TextView mVideoDuration;

	public PlayHeaderViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View view) {
		mVideoImg = (ImageView) view.findViewById(R.id.sdv_video_list_thumbnail);
		mVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);
		mVideoDuration = (TextView) view.findViewById(R.id.tv_duration);
	}

	/** 正在播放的视频标题高亮, 时长处显示 "正在播放" */
	public void setViewInfo(Video video, Video curPlayVideo) {
		ImageLoaderUtil.loadImage(video.imgUrl, mVideoImg);
		mVideoTitle.setText(video.title);
		// Matching uses Video.equals; a null current video highlights nothing.
		if (curPlayVideo != null && curPlayVideo.equals(video)) {
			mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			mVideoDuration.setText("正在播放");
		} else {
			// The normal colour is set again here, because a reused row may still have the
			// highlight colour.
			mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
			// The duration is multiplied by 1000L before formatting, so 95 becomes 95000; the long
			// literal keeps large values from overflowing int.
			mVideoDuration.setText(StringUtil.generateTime(video.duration * 1000L));
		}
	}
}
