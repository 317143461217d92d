/*
 * A general message dialog with an optional title, message and two buttons. Callers store the
 * title and message, attach positive and cancel listeners (a non-null listener also makes its
 * button visible), may center the layout, then call showDialog or showHtmlDialog. Those read the
 * stored text at show time, hide any part that is empty, and show only when the context is an
 * Activity that is not finishing. hideDialog applies the same Activity check before dismissing.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class CommonDialog extends Dialog{

	private Context mContext;
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	/**
	 * These are pushed into the views only by showDialog or showHtmlDialog, so changing them after
	 * showing has no effect until the next show call. For String arguments, setTitle(String) wins
	 * over Dialog's setTitle(CharSequence), so it stores text instead of setting the window title.
	 */
	private String mTitle;
	private String mMessage;

	public CommonDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context){
		mContext = context;
		setContentView(R.layout.layer_common_dialog);

		mTitleTv = (TextView)findViewById(R.id.tv_title);
		mMsgTv = (TextView)findViewById(R.id.tv_msg);
		mPositiveTv = (TextView)findViewById(R.id.btn_sure);
		mCancelTv = (TextView)findViewById(R.id.btn_cancel);
		setCanceledOnTouchOutside(true);
	}

	public void setTitle(String title){
		mTitle = title;
	}

	public void setMessage(String message){
		mMessage = message;
	}

	/**
	 * The resource-id version always sets the label; a null listener leaves the button's
	 * visibility as the layout defines it.
	 */
	public void setPositiveListener(int positiveMsgResId, android.view.View.OnClickListener listener){
		mPositiveTv.setText(positiveMsgResId);
		if(listener != null){
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(listener);
		}
	}

	/**
	 * When StringUtil.isNotNull rejects the label, the current text from the layout or an earlier
	 * call is kept.
	 */
	public void setPositiveListener(String positiveMsg, android.view.View.OnClickListener listener){
		if(StringUtil.isNotNull(positiveMsg)){
			mPositiveTv.setText(positiveMsg);
		}
		if(listener != null){
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(listener);
		}
	}

	public void setCancelListener(int cancelMsgResId, android.view.View.OnClickListener listener){
		mCancelTv.setText(cancelMsgResId);
		if(listener != null){
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(listener);
		}
	}

	public void setCancelListener(String cancleMsg, android.view.View.OnClickListener listener){
		if(StringUtil.isNotNull(cancleMsg)){
			mCancelTv.setText(cancleMsg);
		}
		if(listener != null){
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(listener);
		}
	}

	/**
	 * Both text views must sit in a LinearLayout, since their layout params are cast to
	 * LinearLayout.LayoutParams; the message text is also centered inside its own view.
	 */
	public void setLayoutCenter(){
		if(null != mTitleTv) {
			LinearLayout.LayoutParams tl = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();
			tl.gravity = Gravity.CENTER_HORIZONTAL;
			mTitleTv.setLayoutParams(tl);
		}
		if(null != mMsgTv) {
			LinearLayout.LayoutParams tl = (LinearLayout.LayoutParams) mMsgTv.getLayoutParams();
			tl.gravity = Gravity.CENTER_HORIZONTAL;
			mMsgTv.setGravity(Gravity.CENTER_HORIZONTAL);
			mMsgTv.setLayoutParams(tl);
		}
	}

	public void showDialog(){
		if(StringUtil.isNull(mTitle)){
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}

		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}
		// A Context that is not an Activity, such as an application context, never shows the
		// dialog; the isFinishing check keeps it from showing over an Activity that is closing.
		if ((null != mContext) && (mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
			super.show();
		}
	}

	public void hideDialog() {
		if ((null != mContext) && (mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
			super.dismiss();
		}
	}

	public void showHtmlDialog(){
		if(StringUtil.isNull(mTitle)){
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}

		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setVisibility(View.VISIBLE);
			// Only the message is parsed as HTML here, so its tags render as styled text, while
			// the title stays plain.
			mMsgTv.setText(Html.fromHtml(mMessage));
		}
		if ((null != mContext) && (mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
			super.show();
		}
	}
}
