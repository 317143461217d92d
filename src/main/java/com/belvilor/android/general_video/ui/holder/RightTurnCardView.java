/*
 * A holder that binds no data: initView leaves the item view it is given exactly as the caller
 * built it.
 */
package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.view.View;

/**
 * 横向列表末尾的 "查看更多" 行, 不绑定数据。
 */
public class RightTurnCardView extends AbsRecyclerViewHolder {

	public RightTurnCardView(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View view) {
	}
}
