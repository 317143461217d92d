/*
 * List header row with a single fixed line of text and 12 dp padding; a tap anywhere on it opens
 * the screen for downloading a video from a link.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.activitys.LoadSiteVideoActivity;

/**
 * 我的作品列表头上的下载入口: 点击打开输入链接下载视频的页面
 */
public class DownLoadVideoHeaderView extends LinearLayout implements View.OnClickListener {

	public DownLoadVideoHeaderView(Context context) {
		this(context, null);
	}

	public DownLoadVideoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = ScreenUtil.dip2px(context, 12);
		setPadding(padding, padding, padding, padding);
		TextView textView = new TextView(context);
		textView.setText("输入链接下载视频");
		addView(textView);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The context is cast to BaseActivity for both the launch and its refer, so the view must
		// live in a BaseActivity or the tap throws ClassCastException.
		LoadSiteVideoActivity.invoke((BaseActivity) getContext(), ((BaseActivity) getContext()).getRefer());
	}
}
