/*
 * A centred, single-line text cell, padded 8 dp on every side, that shows a topic's name.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 热门专题选择页的一格: 显示专题名
 */
public class TagSelectItemView extends TextView {

	public TagSelectItemView(Context context) {
		this(context, null);
	}

	public TagSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setSingleLine();
		int padding = ScreenUtil.dip2px(context, 8);
		setPadding(padding, padding, padding, padding);
	}

	public void setTagTv(Topic topic) {
		// A null topic clears the text, so a reused cell does not keep the previous name.
		setText(topic == null ? "" : topic.name);
	}
}
