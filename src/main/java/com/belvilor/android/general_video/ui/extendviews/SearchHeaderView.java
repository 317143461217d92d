package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索结果头部: holds the filter choices shown above the results.
 */
public class SearchHeaderView extends LinearLayout {

	public SearchHeaderView(Context context) {
		super(context);
	}

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/** 新的搜索: 清掉上次的筛选项 */
	public void reset() {
		removeAllViews();
		hide();
	}
}
