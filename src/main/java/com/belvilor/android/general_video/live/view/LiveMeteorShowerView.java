/*
 * Meteor-shower gift shown full screen: the base class places this drawable beneath the sender's
 * name.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;

import com.belvilor.android.general_video.R;

/**
 * 流星雨礼物的全屏展示 (图片为占位图)
 */
public class LiveMeteorShowerView extends AbsBigGiftView {

	public LiveMeteorShowerView(Context context) {
		super(context, R.drawable.live_gift_meteor);
	}
}
