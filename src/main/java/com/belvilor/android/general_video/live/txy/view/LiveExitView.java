/*
 * Exit-confirmation panel with an optional title, message, confirm button and cancel button.
 * Callers store the title and message first. setData then applies them together with the confirm
 * button, and setCancelListener wires the cancel button and the surrounding area. A tap outside
 * the inner layout therefore acts as cancel.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class LiveExitView extends AbsBaseLiveView{
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	
	//内层布局拦截点击，只有点击外层区域才触发取消
	private LinearLayout mLiveExitLayout;
	private LinearLayout mCancleAera;
	private View mRootView;
	private String mTitle;
	private String mMessage;
	
	public LiveExitView(Context context) {
		super(context);
		// Inflating with this view as root attaches the layout as its children and returns this
		// view, so mRootView refers to this view itself.
		mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog,this);
		init(mRootView);
	}
	
	public LiveExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog,this);
		init(mRootView);
	}
	
	public LiveExitView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog,this);
		init(mRootView);
	}
	
	private void init(View mRootView) {
		mTitleTv = (TextView)mRootView.findViewById(R.id.tv_title);
		mMsgTv = (TextView)mRootView.findViewById(R.id.tv_msg);
		mPositiveTv = (TextView)mRootView.findViewById(R.id.btn_sure);
		mCancelTv = (TextView)mRootView.findViewById(R.id.btn_cancel);
		mLiveExitLayout = (LinearLayout)mRootView.findViewById(R.id.live_exit_layout);
		mCancleAera = (LinearLayout)mRootView.findViewById(R.id.live_exit_container);
		// setOnClickListener marks a view clickable even when given null, so the inner layout
		// consumes taps and they never reach the outer cancel area.
		mLiveExitLayout.setOnClickListener(null);
	}
	
	/**
	 * Only stored here; the title is applied when setData runs, so set it before that call.
	 */
	public void setTitle(String string) {
		mTitle = string;
	}
	
	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * A null or empty posString keeps the layout's button text, and a null listener leaves the
	 * button's visibility as the layout defines it. A title or message that is null or empty hides
	 * its TextView.
	 */
	public void setData(String posString,OnClickListener posListener) {
		if (StringUtil.isNotNull(posString))  {
			mPositiveTv.setText(posString);
		}
		if (posListener != null) {
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(posListener);
		}
		if (StringUtil.isNull(mTitle)) {
			mTitleTv.setVisibility(View.GONE);
		}else {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}
		if (StringUtil.isNull(mMessage)) {
			mMsgTv.setVisibility(View.GONE);
		}else {
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}
	}
	
	/**
	 * The same listener serves the cancel button and the outer container, so tapping outside the
	 * panel behaves like pressing cancel; a null listener leaves both untouched.
	 */
	public void setCancelListener(String cancleString,OnClickListener cancleListener) {
		if (StringUtil.isNotNull(cancleString)) {
			mCancelTv.setText(cancleString);
		}
		if (cancleListener != null) {
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(cancleListener);
			mCancleAera.setOnClickListener(cancleListener);
		}
	}
}
