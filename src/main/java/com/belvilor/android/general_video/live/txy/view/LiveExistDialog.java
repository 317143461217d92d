/*
 * Reusable confirm dialog for the live room with a message, an optional icon and up to two
 * buttons. The constructor inflates and binds everything once. Each showDialog call resets the
 * texts, visibility and listener, so one instance can be shown repeatedly with different content;
 * clicks go to the listener from the latest call.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class LiveExistDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private ImageView mIcon;
	private TextView mMessage;
	private LiveDialogListener mListener;
	public LiveExistDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		init();
	}

	public LiveExistDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Width fills the screen while height wraps the content, so the dialog sits as a strip rather
	 * than covering the whole window.
	 */
	private void init() {
		setContentView(R.layout.live_exit_dialog_view);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		mPositiveTv = (TextView) findViewById(R.id.tv_positive);
		mCancelTv = (TextView) findViewById(R.id.tv_cancel);
		mMessage = (TextView) findViewById(R.id.live_dialog_message);
		mIcon = (ImageView) findViewById(R.id.live_dialog_img);
		mPositiveTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
	}
	
	/**
	 * A null or empty button text hides that button, and a resId of zero or less hides the icon;
	 * otherwise the icon is loaded through ImageLoaderUtil.
	 */
	public void showDialog(int resId, String message,String posString ,String cancalString,LiveDialogListener listener) {
		mMessage.setText(message);
		if (StringUtil.isNotNull(posString)) {
			mPositiveTv.setText(posString);
			mPositiveTv.setVisibility(View.VISIBLE);
		}else {
			mPositiveTv.setVisibility(View.GONE);
		}
		if (StringUtil.isNotNull(cancalString)) {
			mCancelTv.setText(cancalString);
			mCancelTv.setVisibility(View.VISIBLE);
		}else {
			mCancelTv.setVisibility(View.GONE);
		}
		if (resId > 0) {
			ImageLoaderUtil.loadImage(resId, mIcon);
		}else {
			mIcon.setVisibility(View.GONE);
		}
		mListener = listener;
		// The cast requires mContext to be an Activity; the dialog is shown only while that
		// activity is not finishing.
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			show();
		}
	}

	@Override
	public void onClick(View view) {
		// Buttons are told apart by view identity and mapped to the two listener methods.
		if (view == mPositiveTv) {
			mListener.posListener();
		} else if (view == mCancelTv) {
			mListener.cancleListener();
		}
	}
	
	public interface LiveDialogListener {
		public void posListener();
		public void cancleListener();
	}
	
}
