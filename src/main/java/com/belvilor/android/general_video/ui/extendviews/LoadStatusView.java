package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态: covers its area while loading, when there is nothing to show or when loading failed,
 * and hides itself on completion. Status codes: 0 loading, 1 empty, 2 no network, 3 completion,
 * 4 load error. A tap on the empty state calls onEmptyError, on an error state onError.
 */
public class LoadStatusView extends LinearLayout implements View.OnClickListener {

	public enum Status {
		STATUS_LOADING(0), STATUS_EMPTY(1), STATUS_NET_ERROR(2), STATUS_COMPLETION(3), STATUS_ERROR(4);

		final int code;

		Status(int code) {
			this.code = code;
		}
	}

	public interface OnLoadErrorListener {
		void onError();

		/** 没有内容时点击: a listener that has only onError loads again */
		default void onEmptyError() {
			onError();
		}
	}

	public interface LoadErrorListener extends OnLoadErrorListener {
	}

	private final ProgressBar mProgressBar;
	private final TextView mTipTv;
	private final TextView mActionTv;
	private OnLoadErrorListener mListener;
	public int status = -1;
	private String mErrorTip;
	private String mErrorAction;

	public LoadStatusView(Context context) {
		this(context, null);
	}

	public LoadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTipTv = new TextView(context);
		mTipTv.setGravity(Gravity.CENTER);
		mTipTv.setTextColor(Color.GRAY);
		addView(mTipTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mActionTv = new TextView(context);
		mActionTv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mActionTv.setPadding(pad * 2, pad, pad * 2, pad);
		addView(mActionTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	public void setLoadErrorListener(OnLoadErrorListener listener) {
		mListener = listener;
	}

	/** Text of the empty state and of its button (a search that found nothing), used instead of the default one. */
	public void setLoadStatusTv(String tip, String action) {
		mErrorTip = tip;
		mErrorAction = action;
	}

	/** 按当前状态重画 (setLoadStatusTv 之后) */
	public void refreshStatusView() {
		setStatus(status, null);
	}

	public void setStatus(Status status) {
		setStatus(status.code, null);
	}

	public void setStatus(int status, String refer) {
		this.status = status;
		if (status == 3) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		mTipTv.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		mActionTv.setVisibility(status == 2 || status == 4 || (status == 1 && mErrorAction != null) ? View.VISIBLE : View.GONE);
		switch (status) {
			case 1:
				mTipTv.setText(mErrorTip != null ? mErrorTip : "暂无内容，点击刷新");
				mActionTv.setText(mErrorAction);
				break;
			case 2:
				mTipTv.setText("网络不给力，请检查网络");
				mActionTv.setText("重试");
				break;
			case 4:
				mTipTv.setText("加载失败");
				mActionTv.setText("重试");
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (status == 1) {
			mListener.onEmptyError();
		} else if (status == 2 || status == 4) {
			mListener.onError();
		}
	}
}
