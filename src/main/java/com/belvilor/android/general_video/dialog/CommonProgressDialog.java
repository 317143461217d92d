/*
 * Sets up a ProgressDialog once in its constructor and adds renamed helpers. setShowTitle sets the
 * dialog message, and disMisDialog dismisses only while the dialog is showing.
 */
package com.belvilor.android.general_video.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带百分比进度条的对话框: a title over a 0-100 bar; not closed by touches outside.
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setMax(100);
		setCanceledOnTouchOutside(false);
	}

	public void setShowTitle(String title) {
		setMessage(title);
	}

	public void showDialog() {
		show();
	}

	public void disMisDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
