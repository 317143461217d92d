/*
 * Base for full-screen gift views. A constructor that takes a drawable or a view places that art
 * beneath the sender-name layout. showGift attaches the view to the activity's gift container and
 * schedules stop, and stop detaches it. The hosting context must be an AvLiveActivity, or the cast
 * in the constructor throws.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.AbstractGiftView;

/**
 * 全屏大礼物: 显示在直播间的礼物层 (getGiftContainer), 结束时移除。
 * 以图片构造的礼物显示其图片与送礼者, lastDuration (默认 3 秒) 后结束。
 */
public abstract class AbsBigGiftView extends AbstractGiftView {

	protected AvLiveActivity mAvLiveActivity;
	/** 礼物展示时是否仍显示瓦趣秀 */
	protected boolean mCanShowWaquXiu = true;
	private TextView mSenderTv;

	/**
	 * Used on its own, this constructor leaves the sender text view null. showGift then attaches
	 * and shows the view but sets no stop timer.
	 */
	public AbsBigGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = (AvLiveActivity) context;
	}

	protected AbsBigGiftView(Context context, int artId) {
		this(context, art(context, artId));
	}

	/** 以一个画面 (图片或自绘动画) 构造: 画面在送礼者名字之下 */
	protected AbsBigGiftView(Context context, View art) {
		this(context, (AttributeSet) null);
		inflate(context, R.layout.include_live_animation_container, this);
		mSenderTv = (TextView) findViewById(R.id.big_gift_send_person);
		// Index 0 puts the art first, so it is drawn under the inflated views, and subclasses can
		// reach it with getChildAt(0).
		addView(art, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static ImageView art(Context context, int artId) {
		ImageView art = new ImageView(context);
		art.setImageResource(artId);
		return art;
	}

	public boolean canShowWaquXiu() {
		return mCanShowWaquXiu;
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		if (mAvLiveActivity.isFinishing()) {
			return;
		}
		// The view is added only when it is detached, so repeated gifts reuse the same view.
		if (getParent() == null) {
			mAvLiveActivity.getGiftContainer().addView(this);
		}
		setVisibility(VISIBLE);
		if (mSenderTv != null) {
			isShowing = true;
			mSenderTv.setText(info.data);
			// Removing the old callback first restarts the timer, so a second gift that arrives in
			// time gets its own full duration. info must not be null on this path.
			removeCallbacks(mStopRunnable);
			postDelayed(mStopRunnable, info.lastDuration > 0 ? info.lastDuration : 3000);
		}
	}

	private final Runnable mStopRunnable = this::stop;

	@Override
	public void stop() {
		isShowing = false;
		// Also cancels any pending timer when stop is called from outside.
		removeCallbacks(mStopRunnable);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void recycle() {
		stop();
	}

	/** 动画开始、停止与销毁时 (SeeSeaView 这类自绘动画的回调) */
	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
