/*
 * Lets a viewer drag a stamp gift's picture over the live screen and tap it to send the gift.
 * start stores the gift and pack flag, loads the picture and shows the overlay. The stamp's touch
 * listener moves it with the finger, and once a drag has passed the touch slop it swallows the
 * release so that no tap follows. A plain tap on the stamp hides the overlay and sends one of the
 * gift through the activity's gift helper. A tap outside the stamp only hides the overlay.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;

/**
 * 图章礼物: 图章可拖到画面上的位置, 点一下盖章 (送出这个礼物)
 */
public class StampDragViewContainer extends AbsBaseLiveView {

	private ImageView mStampView;
	private LiveGift mLiveGift;
	private boolean mIsPack;
	/**
	 * The Down values hold the finger position minus the stamp's translation, so the stamp keeps
	 * its grab point while it moves. The Start values hold the raw press point for the slop test.
	 */
	private float mDownX, mDownY, mStartX, mStartY;
	private boolean mDragged;

	public StampDragViewContainer(Context context) {
		super(context);
		mStampView = new ImageView(context);
		addView(mStampView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mStampView.setOnClickListener(v -> {
			hideView();
			mAvLiveActivity.getLiveGiftHelper().sendGift(mLiveGift, 1, mIsPack);
		});
		mStampView.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = event.getRawX() - v.getTranslationX();
				mDownY = event.getRawY() - v.getTranslationY();
				mStartX = event.getRawX();
				mStartY = event.getRawY();
				mDragged = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setTranslationX(event.getRawX() - mDownX);
				v.setTranslationY(event.getRawY() - mDownY);
				// Because of |=, the flag stays set once it is set. Example: a press at (300, 500)
				// that moves to (340, 520) has gone about 44.7 px, so with a slop of 24 px the
				// gesture counts as a drag.
				mDragged |= Math.hypot(event.getRawX() - mStartX, event.getRawY() - mStartY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			} else if (event.getAction() == MotionEvent.ACTION_UP && mDragged) {
				// 拖到位置不是盖章: 不当作点一下
				v.setPressed(false);
				return true;
			}
			// Returning false lets the view run its own handling, which turns a press that was not
			// dragged into the click that sends the gift.
			return false;
		});
		setOnClickListener(v -> hideView());
	}

	public void start(LiveGift liveGift, boolean isPack) {
		mLiveGift = liveGift;
		mIsPack = isPack;
		ImageLoaderUtil.loadImage(liveGift.pic, mStampView, R.drawable.live_stamp);
		mStampView.setVisibility(View.VISIBLE);
		showView();
	}

	public boolean isDragedStampVisible() {
		return getParent() != null && mStampView.getVisibility() == View.VISIBLE;
	}

	public void hideStampView() {
		mStampView.setVisibility(View.GONE);
	}
}
