package com.belvilor.android.general_video.im.widget.roundimage;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.general_video.ui.widget.roundimage.RoundedCornersImage;

/**
 * 聊天图片、分享图片: the rounded-corner image under the name the chat rows use.
 */
public class RoundedImageView extends RoundedCornersImage {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
