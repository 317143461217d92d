/*
 * Shows two pages, system notifications and push messages, as two MySysMsgFragment instances in a
 * BaseViewPageActivity. Each fragment is created from its tab index, and the first one is resumed
 * during setup because the start page is 0. The tab strip is taken from the title bar with
 * vertical container gravity and no expansion. The selection and delete hooks do nothing, and
 * isSelectAll returns false.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.general_video.ui.fragments.MySysMsgFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

/**
 * 系统消息
 *
 */
public class MySysMsgActivity extends BaseViewPageActivity{
	/**
	 * Used both as slots in mFragments and as the type argument passed to
	 * MySysMsgFragment.getInstance.
	 */
	public static int SYS_MSG = 0;
	public static int PUSH_MSG = 1;
	
	public static void invoke(Context context, String catid) {
		Intent intent = new Intent();
		intent.setClass(context, MySysMsgActivity.class);
		intent.putExtra("source_refer", catid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Analytics are disabled before super.onCreate runs, so the base setup already sees the
		// flag off.
		enableAnalytics(false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initFragments() {
		mFragments[SYS_MSG] = MySysMsgFragment.getInstance(SYS_MSG);
		mFragments[PUSH_MSG] = MySysMsgFragment.getInstance(PUSH_MSG);
		// Only the system page is resumed here, matching the start page returned by
		// setCurrentItem.
		mFragments[SYS_MSG].onFragmentResume(getReferSeq());
	}
	
	@Override
	protected PageSlidingIndicator getIndicator() {
		PageSlidingIndicator  indicator = mTitleBar.getPageIndicator();
		indicator.setTabsContainerGravity(LinearLayout.VERTICAL);
		// The tabs keep their natural width instead of stretching across the title bar.
		indicator.setShouldExpand(false);
		return indicator;
	}

	@Override
	protected String[] initIndicator() {
		return new String[] { "系统通知", "推送消息" };
	}

	@Override
	protected int setCurrentItem() {
		return 0;
	}
	
	@Override
	public boolean isSelectAll() {
		return false;
	}

	@Override
	protected void onDelVideo() {
		
	}

	@Override
	protected void onSelectBtnClick(boolean isSelectAll) {
	}

	@Override
	public String getRefer() {
		return "sys_noti";
	}

	@Override
	public void selectedTabClick() {

	}
	
}
