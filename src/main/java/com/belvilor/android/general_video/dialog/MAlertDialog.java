/*
 * Builds and shows a platform AlertDialog and returns it so the caller can dismiss it later.
 * showAlert passes the app's confirm and cancel labels and a message resource to
 * showSysAlertDialog.
 */
package com.belvilor.android.general_video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belvilor.android.general_video.R;

/**
 * 确认对话框: a system alert with a confirm button and, when given, a cancel button.
 */
public class MAlertDialog {

	/** 确定/取消; 只有确定时调用 listener */
	public static AlertDialog showAlert(Context context, String title, int msgRes, DialogInterface.OnClickListener listener) {
		// The cancel button gets a null listener, so pressing it only closes the dialog.
		return showSysAlertDialog(context, title, context.getString(msgRes), context.getString(R.string.app_sure),
				listener, context.getString(R.string.app_cancel), null);
	}

	/** 空的按钮文字表示不显示该按钮 */
	public static AlertDialog showSysAlertDialog(Context context, String title, CharSequence msg, String positive,
			DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without a title; the message is set whatever its
		// value.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (!TextUtils.isEmpty(positive)) {
			builder.setPositiveButton(positive, positiveListener);
		}
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, negativeListener);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
