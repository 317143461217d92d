/*
 * Shows the fixed stamp image with the sender text taken from the message's data field. The base
 * class then adds the view over the hall and removes it after the message's duration.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.view.AbsLiveFragmentChildView;

/**
 * 盖在直播间里的图章 (占位图) 与盖章的人
 */
public class StampGiftView extends AbsLiveFragmentChildView {

	private TextView mSenderTv;

	public StampGiftView(Context context) {
		super(context);
		ImageView stamp = new ImageView(context);
		stamp.setImageResource(R.drawable.live_stamp);
		addView(stamp);
		mSenderTv = new TextView(context);
		addView(mSenderTv);
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		// Set before super.showGift, which attaches the view and starts the removal timer.
		mSenderTv.setText(info.data);
		super.showGift(info);
	}

	@Override
	public void recycle() {
	}
}
