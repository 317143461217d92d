/*
 * Base for each page of the main tabs. canTabRefresh throttles repeated taps on the current tab,
 * and subclasses override the empty hooks for tab change, tab refresh and account switch.
 */
package com.belvilor.android.general_video.ui;

import android.os.SystemClock;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * MainTabActivity 中每个标签页的基类。再次点击当前标签时刷新页面, 切换账号后重载数据。
 */
public abstract class BaseTabActivity extends BaseActivity {

	/** 两次标签刷新之间至少间隔的毫秒数, 连续点击只刷新一次 */
	static final long TAB_REFRESH_INTERVAL = 1000;

	private long mLastTabRefreshTime;

	/**
	 * 距上次允许的刷新不足 TAB_REFRESH_INTERVAL 或页面正在关闭时返回 false
	 */
	public boolean canTabRefresh() {
		long now = SystemClock.elapsedRealtime();
		// 0 means never refreshed, so the first call passes. With the 1000 ms interval, taps at
		// 5000 and 5600 ms give true then false, and a tap at 6100 ms passes again, because the
		// time is stored only when a call succeeds.
		if (isFinishing() || (mLastTabRefreshTime != 0 && now - mLastTabRefreshTime < TAB_REFRESH_INTERVAL)) {
			return false;
		}
		mLastTabRefreshTime = now;
		return true;
	}

	/** 切到本标签页时 */
	public void onTabChange() {
	}

	/** 再次点击当前标签时刷新当前页 */
	public void onTabRefreshView() {
	}

	/** 切换账号成功后重载页面数据 */
	public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
	}
}
