/*
 * The no-picture article card with one picture slot under the title.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;

/**
 * 图文, 一张图
 */
public class CardArticleOnePicView extends CardArticleZeroPicView {

	public CardArticleOnePicView(Context context, String refer) {
		super(context, refer, 1);
	}
}
