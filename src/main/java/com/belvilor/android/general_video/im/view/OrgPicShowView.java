/*
 * A black, full-screen ImageView that shows a bitmap in a dialog and dismisses the dialog when
 * tapped. The dialog is built on the first showDialog call with this view as its content, and is
 * reused after that.
 */
package com.belvilor.android.general_video.im.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * 原图查看：全屏显示一张图，点一下关闭
 */
public class OrgPicShowView extends ImageView implements View.OnClickListener {

	private Dialog mDialog;
	public String mRefer;

	public OrgPicShowView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(this);
	}

	public void showDialog(Bitmap bitmap, String refer) {
		mRefer = refer;
		setImageBitmap(bitmap);
		// setContentView attaches this view once, so a second dialog is never created for the same
		// view.
		if (mDialog == null) {
			mDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			mDialog.setContentView(this);
		}
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		// A tap before the first showDialog finds no dialog and does nothing.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
