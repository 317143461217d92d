/*
 * Narrows AbsRecyclerAdapter to CardContent.Card rows and adds the playing video and its wid,
 * which the page sets for subclasses to use when they draw rows.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 数据是 CardContent.Card 的 RecyclerView 适配器。
 */
public abstract class AbsRecyclerCardAdapter extends AbsRecyclerAdapter<CardContent.Card> {

	/** 正在播放的视频, 它的行高亮 */
	public Video mCurPlayVideo;

	/** 正在播放的视频 wid, 统计用 */
	protected String mReferWid;

	public AbsRecyclerCardAdapter(Context context, String refer) {
		super(context, refer);
	}

	public void setCurPlayVideo(Video video) {
		mCurPlayVideo = video;
	}

	public void setReferWid(String referWid) {
		mReferWid = referWid;
	}
}
