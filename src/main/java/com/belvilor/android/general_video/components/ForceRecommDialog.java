/*
 * A dialog built in code as a vertical column: a close mark aligned to the end, the message, a
 * center button and a bottom link. The setters return the dialog itself, so a caller can chain
 * them, for example new ForceRecommDialog(c).setMessage(m).setCenterMsg(t).show(). Each click is
 * forwarded to the DialogListener, and nothing closes the dialog here.
 */
package com.belvilor.android.general_video.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

/**
 * 推荐安装正式版的对话框: a close button, the message, a main (center) button and an optional bottom
 * link (hidden while its text is empty). Every click only calls the listener; the listener closes it.
 */
public class ForceRecommDialog extends Dialog implements View.OnClickListener {

	public interface DialogListener {
		void onClose();

		void onCenterClick();

		void onBottomClick();
	}

	private final TextView mCloseView;
	private final TextView mMessageView;
	private final Button mCenterBtn;
	private final TextView mBottomView;
	/**
	 * While this is null, onClick returns at once and every button does nothing.
	 */
	private DialogListener mListener;

	public ForceRecommDialog(Context context) {
		super(context, R.style.dialog_style);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		mCloseView = new TextView(context);
		mCloseView.setText("×");
		// Weight 0 keeps the close mark at its own size. Its gravity is set after addView, through
		// the params the layout now holds, to push it to the end edge.
		layout.addView(mCloseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		((LinearLayout.LayoutParams) mCloseView.getLayoutParams()).gravity = Gravity.END;
		mMessageView = new TextView(context);
		layout.addView(mMessageView);
		mCenterBtn = new Button(context);
		layout.addView(mCenterBtn);
		mBottomView = new TextView(context);
		// The link stays hidden until setBottomMsg receives non-empty text.
		mBottomView.setVisibility(View.GONE);
		layout.addView(mBottomView);
		setContentView(layout);
		mCloseView.setOnClickListener(this);
		mCenterBtn.setOnClickListener(this);
		mBottomView.setOnClickListener(this);
	}

	public ForceRecommDialog setMessage(String msg) {
		mMessageView.setText(msg);
		return this;
	}

	public ForceRecommDialog setCenterMsg(String msg) {
		mCenterBtn.setText(msg);
		return this;
	}

	public ForceRecommDialog setBottomMsg(String msg) {
		mBottomView.setText(msg);
		// Null or empty text hides the link again, so a later call can remove it.
		mBottomView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * Once hidden, the close mark stays hidden; no setter shows it again.
	 */
	public ForceRecommDialog hideCloseView() {
		mCloseView.setVisibility(View.GONE);
		return this;
	}

	public ForceRecommDialog setDialogListener(DialogListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		// The view is matched by identity against the three fields, so any other view is ignored.
		if (v == mCloseView) {
			mListener.onClose();
		} else if (v == mCenterBtn) {
			mListener.onCenterClick();
		} else if (v == mBottomView) {
			mListener.onBottomClick();
		}
	}
}
