/*
 * Base for the gift and entrance effects that the AvLiveActivity places over the hall. showGift
 * adds the view through the activity and schedules stop, and stop cancels the timer and detaches
 * the view.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.AbstractGiftView;

/**
 * 显示在大厅 (LiveHallShowFragment) 之上的礼物与进场效果, lastDuration (默认 3 秒) 后结束
 */
public abstract class AbsLiveFragmentChildView extends AbstractGiftView {

	protected AvLiveActivity mAvLiveActivity;
	private final Runnable mStopRunnable = this::stop;

	public AbsLiveFragmentChildView(Context context) {
		this(context, null);
	}

	public AbsLiveFragmentChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsLiveFragmentChildView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The context must be an AvLiveActivity, or this cast throws.
		mAvLiveActivity = (AvLiveActivity) context;
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		// A finishing activity gets no new views.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		isShowing = true;
		mAvLiveActivity.addFragmentChildView(this);
		removeCallbacks(mStopRunnable);
		// The old timer is removed first, so showing the view again restarts the count. A null
		// info, or a duration of zero or less, gives 3000 ms.
		postDelayed(mStopRunnable, info != null && info.lastDuration > 0 ? info.lastDuration : 3000);
	}

	@Override
	public void stop() {
		isShowing = false;
		removeCallbacks(mStopRunnable);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
