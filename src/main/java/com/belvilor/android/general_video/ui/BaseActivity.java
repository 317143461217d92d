/*
 * Base for the app's screens. onCreate records the caller's source refer and a first sequence
 * value. setContentView then finds the title bar and colours the status bar according to two
 * flags, which subclasses must set before calling it. onResume takes a new sequence value and
 * reports page start to Analytics unless a subclass turned that off, and isStop tracks whether the
 * screen is between onStop and the next onResume.
 */
package com.belvilor.android.general_video.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.SystemBarTintManager;
import com.belvilor.android.general_video.utils.SystemBarUtil;

/**
 * 所有页面的基类: 标题栏、来源refer、页面统计(refer + rseq)和状态栏。
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Always this activity, set in onCreate.
	 */
	protected BaseActivity mContext;
	/** 布局里 id 为 title_bar 的标题栏, 没有时为 null */
	protected BaseTitleBar mTitleBar;
	/** 为 false 时 setContentView 不找标题栏 */
	protected boolean initTitleBar = true;
	/** 沉浸式状态栏: setContentView 时着默认色 */
	protected boolean isImmerse = true;
	/** onStop 之后、下次 onResume 之前为 true */
	protected boolean isStop;
	/** 启动方传入的来源页面 ("source_refer") */
	protected String mSourceRefer;

	private boolean mAnalyticsEnabled = true;
	/**
	 * A millisecond timestamp used as the view sequence; it changes on every onResume, so the
	 * events of one visit share one value.
	 */
	private long mReferSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mReferSeq = System.currentTimeMillis();
		if (getIntent() != null) {
			mSourceRefer = getIntent().getStringExtra("source_refer");
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (initTitleBar) {
			// Null when the layout has no title_bar view; subclasses that read mTitleBar need one
			// in their layout.
			mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		}
		if (isImmerse) {
			setStatusBar();
		}
	}

	/**
	 * 每次回到页面是一次新的浏览, 取新的 rseq; 未关闭自动统计时记录页面开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
		mReferSeq = System.currentTimeMillis();
		if (mAnalyticsEnabled) {
			// Uses the rseq just taken, so the events that follow in this visit carry the same
			// value.
			Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	public boolean isOnStop() {
		return isStop;
	}

	/**
	 * 关闭后由子类自己记录页面开始 (带 source、info 等)
	 */
	public void enableAnalytics(boolean enable) {
		mAnalyticsEnabled = enable;
	}

	/** 本页面的统计名 */
	public abstract String getRefer();

	/** 本次页面浏览的序号, 页面内产生的统计都带上它 */
	public long getReferSeq() {
		return mReferSeq;
	}

	/** 默认色的状态栏 */
	public void setStatusBar() {
		SystemBarUtil.setStatusBarMainColor(this);
	}

	public void setStatusBarTranslucent() {
		SystemBarUtil.setTranslucentStatus(this);
	}

	public void setStatusBarColor(int resId) {
		// Tinting needs KitKat; on older versions the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarUtil.setTranslucentStatus(this);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(resId);
		}
	}

	/** 页面上的弹出窗口打开或关闭 */
	public void onPopupWindowAction(boolean isOpen) {
	}
}
