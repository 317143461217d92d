/*
 * The no-picture article card with two picture slots under the title.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;

/**
 * 图文, 两张图
 */
public class CardArticleTwoPicView extends CardArticleZeroPicView {

	public CardArticleTwoPicView(Context context, String refer) {
		super(context, refer, 2);
	}
}
