/*
 * A dialog with one centred text view that shows the two nicknames and the seconds left.
 * showDialog copies these values from the model, cancels any running countdown and, if the context
 * is an activity that is not finishing, shows the dialog and posts mTick. Each tick subtracts one
 * second, updates the text and posts itself again, until the count reaches 0 and hidDialog cancels
 * the tick and dismisses the dialog.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveWaCoinPk;

/**
 * pk准备中: the two anchors and the seconds left (leftSecond) until the PK starts, counted down once
 * a second; at 0 the dialog closes.
 */
public class LivePkPreparedDialog extends Dialog {

	private Context mContext;
	private TextView mInfoTv;
	private int mLeftSecond;

	/**
	 * Example: leftSecond 3 shows 3, then 2 and 1 one second apart, and the dialog closes on the
	 * third tick.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mLeftSecond--;
			if (mLeftSecond <= 0) {
				hidDialog();
			} else {
				updateText();
				mInfoTv.postDelayed(this, 1000);
			}
		}
	};

	private String mLeftName;
	private String mRightName;

	public LivePkPreparedDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		mInfoTv = new TextView(context);
		mInfoTv.setGravity(Gravity.CENTER);
		setContentView(mInfoTv);
	}

	public void showDialog(LiveWaCoinPk waCoinPk) {
		if (waCoinPk == null || waCoinPk.curAnchor == null || waCoinPk.pkAnchor == null) {
			return;
		}
		mLeftName = waCoinPk.curAnchor.nickName;
		mRightName = waCoinPk.pkAnchor.nickName;
		mLeftSecond = waCoinPk.leftSecond;
		// Removes a tick left by an earlier showDialog, so two countdowns never run at once.
		mInfoTv.removeCallbacks(mTick);
		updateText();
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			show();
			mInfoTv.postDelayed(mTick, 1000);
		}
	}

	private void updateText() {
		// A negative count is shown as 0.
		mInfoTv.setText(mLeftName + " VS " + mRightName + "\nPK即将开始 " + Math.max(mLeftSecond, 0) + "秒");
	}

	public void hidDialog() {
		mInfoTv.removeCallbacks(mTick);
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && isShowing()) {
			dismiss();
		}
	}
}
