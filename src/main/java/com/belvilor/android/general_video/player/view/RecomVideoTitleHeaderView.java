/*
 * Shows a title bar with a left title and an optional clickable right title, built the same way by
 * each of its three constructors, and lets the owner hide the whole bar.
 */
package com.belvilor.android.general_video.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

@Deprecated
public class RecomVideoTitleHeaderView extends LinearLayout {

	private LinearLayout mRecommentTitleLayout;
	
	private TextView mLeftTitle;
	private TextView mRightTitle;
	
	@TargetApi(11)
	public RecomVideoTitleHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// The layout must be inflated before the findViewById lookups, which would otherwise
		// return null.
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);

	}

	public RecomVideoTitleHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);
	}
	
	
	public RecomVideoTitleHeaderView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_video_header_title, this);
		mRecommentTitleLayout = (LinearLayout) findViewById(R.id.llayout_recomment_video_title);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
		mRightTitle = (TextView) findViewById(R.id.tv_right_title);
	}
	
	
	public void setLeftTitle(String title){
		mLeftTitle.setText(title);
	}
	
	public void setRightTitle(String title, View.OnClickListener listener){
		// Hidden first, so a null or empty title leaves the right title hidden; a listener set by
		// an earlier call stays attached.
		mRightTitle.setVisibility(View.GONE);
		if (StringUtil.isNotNull(title)) {
			mRightTitle.setVisibility(View.VISIBLE);
			mRightTitle.setText(title);
			mRightTitle.setOnClickListener(listener);
		}
	}
	
	public void setVisibile(boolean visibile){
		// GONE, so a hidden bar takes up no space in its parent.
		mRecommentTitleLayout.setVisibility(visibile ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Gives the owner direct access to the right title view.
	 */
	public TextView getRightTitle(){
		return mRightTitle;
	}
	
}
