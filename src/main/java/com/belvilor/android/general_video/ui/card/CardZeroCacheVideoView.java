package com.belvilor.android.general_video.ui.card;

import android.content.Context;

import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

/**
 * 缓存的视频 (零流量): shown and played as a saved video.
 */
public class CardZeroCacheVideoView extends CardSaveVideoView {

	public CardZeroCacheVideoView(Context context, String refer, AbsCardAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
	}
}
