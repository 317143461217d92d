/*
 * Holds a centre-cropped screenshot ImageView whose size comes entirely from the layout params the
 * list passes to setVideoImgHeight. Until then, it uses this RelativeLayout's default params.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 相关视频格子: 顶部是视频截图, 高度由列表按屏宽 16:9 算好后传进来
 */
public class RelateVideoItemLayout extends RelativeLayout {

	private ImageView mVideoImg;

	public RelateVideoItemLayout(Context context) {
		this(context, null);
	}

	public RelateVideoItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoImg = new ImageView(context);
		mVideoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mVideoImg);
	}

	public void setVideoImgHeight(RelativeLayout.LayoutParams params) {
		mVideoImg.setLayoutParams(params);
	}
}
