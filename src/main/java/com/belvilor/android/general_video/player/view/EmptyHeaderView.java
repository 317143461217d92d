/*
 * Header for play sources with no card: fillData ignores its content and showHeader does nothing,
 * so the view stays hidden; its refer is pplay.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;

import com.belvilor.android.general_video.content.AbstractPlayCardContent;

/**
 * 没有卡片的播放来源: 顶部不显示
 */
public class EmptyHeaderView extends AbstractPlayHeaderView {

	public EmptyHeaderView(Context context, String source) {
		super(context, source);
	}

	@Override
	protected String getRefer() {
		return "pplay";
	}

	@Override
	public void fillData(AbstractPlayCardContent content) {
	}

	@Override
	public void showHeader() {
	}
}
