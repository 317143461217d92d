/*
 * Holds the room's current top comment and feeds it to two views, each built on first use: the
 * bidding view for viewers and the minimum-price view for the host. Each show call pushes the
 * latest top comment into its view before adding the view to the activity and making it visible,
 * so a view reopened after an update shows the new value.
 */
package com.belvilor.android.general_video.live.helper;

import android.view.View;

import com.belvilor.android.general_video.live.model.TopComment;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.LiveSetShowLoveView;
import com.belvilor.android.general_video.live.txy.view.LiveShowLoveView;

/**
 * 表白 (置顶评论): 观众出价表白 (LiveShowLoveView), 主播设置表白的最低价 (LiveSetShowLoveView);
 * 记着直播间当前的置顶评论, 出价以它为准。
 */
public class LiveShowLoveHelper {

	private AvLiveActivity mAvLiveActivity;
	/**
	 * Starts as an empty TopComment so either view has something to show before the first update;
	 * showLoveView replaces the object rather than changing it.
	 */
	private TopComment mTopComment = new TopComment();
	private LiveShowLoveView mShowLoveView;
	private LiveSetShowLoveView mSetShowLoveView;

	public LiveShowLoveHelper(AvLiveActivity activity) {
		mAvLiveActivity = activity;
	}

	public TopComment getTopComment() {
		return mTopComment;
	}

	/**
	 * 直播间新的置顶评论
	 */
	public void showLoveView(TopComment topComment) {
		mTopComment = topComment;
	}

	public void showShowLoveView() {
		if (mShowLoveView == null) {
			mShowLoveView = new LiveShowLoveView(mAvLiveActivity);
		}
		mShowLoveView.updateTopComment(mTopComment);
		show(mShowLoveView);
	}

	/**
	 * 主播菜单: 设置表白的最低价
	 */
	public void showRiskSetting() {
		if (mSetShowLoveView == null) {
			mSetShowLoveView = new LiveSetShowLoveView(mAvLiveActivity);
		}
		mSetShowLoveView.updateTopComment(mTopComment);
		show(mSetShowLoveView);
	}

	private void show(View view) {
		mAvLiveActivity.addView(view);
		view.setVisibility(View.VISIBLE);
	}
}
