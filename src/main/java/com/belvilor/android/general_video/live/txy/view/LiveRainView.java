/*
 * Hosts a full-size Board and plays its coin rain as a live child view. showGift registers this
 * view with the activity and starts the rain for info.lastDuration, and when the Board reports
 * that the rain has ended, onRainStop calls stop.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.widget.Board;
import com.belvilor.android.general_video.live.view.AbsLiveFragmentChildView;

public class LiveRainView extends AbsLiveFragmentChildView implements Board.OnRainStopListener {

	private Board mBoardView;
	
	public LiveRainView(Context context) {
		super(context);
		mBoardView = new Board(getContext());
		mBoardView.setRainStopListener(this);
		addView(mBoardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public LiveRainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBoardView = new Board(getContext());
		mBoardView.setRainStopListener(this);
		addView(mBoardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveRainView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBoardView = new Board(getContext());
		mBoardView.setRainStopListener(this);
		addView(mBoardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		// Does nothing when the host activity is missing or finishing, so isShowing stays
		// unchanged.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		isShowing = true;
		mAvLiveActivity.addFragmentChildView(this);
		// info must be non-null; its lastDuration is passed straight to the Board.
		mBoardView.startWaCoinRain(info, info.lastDuration);
	}

	@Override
	public void recycle() {
	}

	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void onRainStop() {
		stop();
	}
}
