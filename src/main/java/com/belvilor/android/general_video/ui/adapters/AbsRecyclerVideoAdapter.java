/*
 * Narrows AbsRecyclerAdapter to Video rows and holds the playing video, which is set directly on
 * the public field because there is no setter.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;

/**
 * 数据是视频的 RecyclerView 适配器。
 */
public abstract class AbsRecyclerVideoAdapter extends AbsRecyclerAdapter<Video> {

	/** 正在播放的视频, 它的行高亮 */
	public Video mCurPlayVideo;

	public AbsRecyclerVideoAdapter(Context context, String refer) {
		super(context, refer);
	}
}
