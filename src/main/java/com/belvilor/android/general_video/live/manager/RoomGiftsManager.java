/*
 * Keeps one queue per gift kind for the current room, reached through a singleton that holds the
 * room activity by weak reference. setContext has to run on entering a room, and it empties every
 * queue. Rain and full-screen gifts recheck their player on the main-looper handler every 500 and
 * 1000 ms until their queue is empty. Red packets and waqu shows only move on when
 * playRedPackageGift or playWaquShow is called after the previous one ends.
 */
package com.belvilor.android.general_video.live.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.LiveRainView;
import com.belvilor.android.general_video.live.txy.view.LiveRedPackView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 直播间礼物的排队播放: 全屏礼物依次交给 GiftAnimationFactory, 红包依次在 LiveRedPackView 里显示,
 * 蛙币雨依次在 LiveRainView 里下。
 */
public class RoomGiftsManager {

	private static RoomGiftsManager mInstance;

	/**
	 * Held weakly so a closed room activity can be collected while the singleton lives on.
	 */
	private WeakReference<AvLiveActivity> mActivity;
	private final LinkedList<ImExtUserInfo> mFullScreenGifts = new LinkedList<>();
	private final LinkedList<ImExtUserInfo> mRedPackGifts = new LinkedList<>();
	private final LinkedList<ImExtUserInfo> mWaquShowGifts = new LinkedList<>();
	private final LinkedList<ImExtUserInfo> mRainGifts = new LinkedList<>();
	/**
	 * Set from the moment a show is taken off the queue until playWaquShow finds the queue empty;
	 * read and written under this lock.
	 */
	private boolean isWaquShowPlaying;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LiveRedPackView mLiveRedPackView;
	private LiveRainView mLiveRainView;

	public static RoomGiftsManager getInstance() {
		if (mInstance == null) {
			mInstance = new RoomGiftsManager();
		}
		return mInstance;
	}

	/**
	 * 进入直播间时设置, 之前房间的排队礼物清空
	 */
	public void setContext(AvLiveActivity activity) {
		mActivity = new WeakReference<>(activity);
		mFullScreenGifts.clear();
		mRedPackGifts.clear();
		mWaquShowGifts.clear();
		mRainGifts.clear();
		isWaquShowPlaying = false;
		mLiveRedPackView = null;
		mLiveRainView = null;
		// 上一个房间的动画视图属于那个房间
		GiftAnimationFactory.getInstance().destroy();
		GiftAnimationFactory.getInstance().setContext(activity);
	}

	/**
	 * 礼物是否在这个直播间播放 (从一个房间进另一个房间时, 后进的房间先设置)
	 */
	public boolean isFor(AvLiveActivity activity) {
		// Compares identity, so a room that a newer room's setContext has replaced gets false.
		return mActivity != null && mActivity.get() == activity;
	}

	private AvLiveActivity getActivity() {
		AvLiveActivity activity = mActivity == null ? null : mActivity.get();
		// A finishing activity counts as absent, so nothing new is queued or played into a closing
		// room.
		return activity == null || activity.isFinishing() ? null : activity;
	}

	/**
	 * 红包与蛙币雨; 蛙趣秀在没有别的秀演出时演出
	 */
	public void addGift2Queue(ImExtUserInfo info) {
		AvLiveActivity activity = getActivity();
		if (info == null || activity == null) {
			return;
		}
		if (info.waquXiu != null) {
			boolean play;
			synchronized (this) {
				mWaquShowGifts.add(info);
				// A show starts here only when none is running; otherwise it waits in the queue
				// until playWaquShow is called at the end of the current show.
				play = !isWaquShowPlaying;
			}
			if (play) {
				playWaquShow();
			}
		} else if (info.redpack != null) {
			mRedPackGifts.add(info);
			// A new red packet shows at once only when no packet view is showing; otherwise it
			// waits for the next playRedPackageGift call.
			if (mLiveRedPackView == null || !mLiveRedPackView.isShowing()) {
				playRedPackageGift();
			}
		} else if (info.isRain || info.isWaCoin()) {
			mRainGifts.add(info);
			// playRain checks by itself whether the rain view is busy, so it is called every time.
			playRain();
		}
	}

	/**
	 * 上一场蛙币雨下完后下一场, 正在下则稍后再试
	 */
	private void playRain() {
		// Dropping any pending retry first keeps at most one retry posted, however many gifts
		// arrive.
		mHandler.removeCallbacks(mPlayRainRunnable);
		AvLiveActivity activity = getActivity();
		if (mRainGifts.isEmpty() || activity == null) {
			return;
		}
		if (mLiveRainView == null) {
			mLiveRainView = new LiveRainView(activity);
		}
		if (!mLiveRainView.isShowing()) {
			mLiveRainView.showGift(mRainGifts.poll());
		}
		if (!mRainGifts.isEmpty()) {
			// Example: three rains queued while one is falling. Every 500 ms the check repeats,
			// and it starts one rain each time the view is idle, until the queue is empty.
			mHandler.postDelayed(mPlayRainRunnable, 500);
		}
	}

	private final Runnable mPlayRainRunnable = this::playRain;

	public void addFullScreenGift2Queue(ImExtUserInfo info) {
		if (info != null && getActivity() != null) {
			mFullScreenGifts.add(info);
			playFullScreenGift();
		}
	}

	/**
	 * 上一个全屏礼物结束后播放下一个, 动画中则稍后再试
	 */
	private void playFullScreenGift() {
		// Same single-retry pattern as playRain, checking every 1000 ms against the animation
		// factory's display state.
		mHandler.removeCallbacks(mPlayFullScreenRunnable);
		if (mFullScreenGifts.isEmpty() || getActivity() == null) {
			return;
		}
		if (!GiftAnimationFactory.getInstance().isDisplaying()) {
			GiftAnimationFactory.getInstance().playAnimation(mFullScreenGifts.poll());
		}
		if (!mFullScreenGifts.isEmpty()) {
			mHandler.postDelayed(mPlayFullScreenRunnable, 1000);
		}
	}

	private final Runnable mPlayFullScreenRunnable = this::playFullScreenGift;

	/**
	 * 显示下一个红包 (上一个被抢或到时后)
	 */
	public void playRedPackageGift() {
		AvLiveActivity activity = getActivity();
		if (activity == null || mRedPackGifts.isEmpty()) {
			return;
		}
		if (mLiveRedPackView == null) {
			mLiveRedPackView = new LiveRedPackView(activity);
		}
		ViewGroup layer = activity.getLiveHallFragment().getPkRedPkgLayout();
		// The view is attached to the room's red-packet layer only once; when the layer is null,
		// showGift still runs on the unattached view.
		if (mLiveRedPackView.getParent() == null && layer != null) {
			layer.addView(mLiveRedPackView);
		}
		mLiveRedPackView.showGift(mRedPackGifts.poll());
	}

	/**
	 * 下一个蛙趣秀 (上一个演完后)
	 *
	 * @return false when none waits
	 */
	public boolean playWaquShow() {
		final ImExtUserInfo info;
		synchronized (this) {
			info = mWaquShowGifts.poll();
			// An empty poll clears the flag, so the next addGift2Queue starts a show at once.
			isWaquShowPlaying = info != null;
		}
		final AvLiveActivity activity = getActivity();
		if (info == null || activity == null) {
			return false;
		}
		// The show is started on the UI thread whatever thread called this; the method returns
		// false both when no show waits and when there is no usable activity.
		activity.runOnUiThread(() -> activity.getWaquShowHelper().showWaquXiu(info));
		return true;
	}
}
