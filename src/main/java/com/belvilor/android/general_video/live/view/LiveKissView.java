package com.belvilor.android.general_video.live.view;

import android.content.Context;

import com.belvilor.android.general_video.R;

/**
 * 么么哒礼物的全屏展示 (图片为占位图)
 */
public class LiveKissView extends AbsBigGiftView {

	public LiveKissView(Context context) {
		super(context, R.drawable.live_gift_kiss);
	}
}
