/*
 * Shows the user's studio as three pages, local drafts, snaps and uploaded videos, in a
 * BaseViewPageActivity that opens on the snaps page. The tab strip comes from the title bar with
 * vertical container gravity and no expansion, and the title content is centred. refreshData lets
 * other code reload whichever page is currently visible. The selection and delete hooks do nothing
 * here.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.general_video.ui.fragments.MyLocalDraftFragment;
import com.belvilor.android.general_video.ui.fragments.MyUploadFragment;
import com.belvilor.android.general_video.ui.fragments.MyWorkSnapFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

/**
 * 我的工坊
 * 草稿，剪辑，视频
 *
 */
public class MyWorkRoomActivity extends BaseViewPageActivity{
	/**
	 * These indexes fix the slot order in mFragments, and initIndicator returns the titles in the
	 * same order.
	 */
	public static int WORK_LOCAL_DRAFT = 0;//本地草稿
	public static int WORK_SNAP = 1;//剪辑
	public static int WORK_VIDEO = 2;//视频
	
	public static void invoke(Context context, String catid) {
		Intent intent = new Intent();
		intent.setClass(context, MyWorkRoomActivity.class);
		intent.putExtra("source_refer", catid);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
        mTitleBar.setContentLayoutCenter();
	}

	@Override
	protected PageSlidingIndicator getIndicator() {
		PageSlidingIndicator  indicator = mTitleBar.getPageIndicator();
		// Container gravity is set to vertical and expansion turned off, so the three tabs keep
		// their natural width.
		indicator.setTabsContainerGravity(LinearLayout.VERTICAL);
		indicator.setShouldExpand(false);
		return indicator;
	}

	@Override
	protected void initFragments() {
		mFragments[WORK_LOCAL_DRAFT] = MyLocalDraftFragment.getInstance();
		mFragments[WORK_SNAP] = MyWorkSnapFragment.getInstance();
		mFragments[WORK_VIDEO] = MyUploadFragment.getInstance();
	}

	@Override
	protected String[] initIndicator() {
		return new String[] { "本地草稿", "剪辑", "视频" };
	}

	@Override
	protected int setCurrentItem() {
		// Returns 1, so the studio opens on the snaps page rather than the drafts page.
		return WORK_SNAP;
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
		return "studio_draft";
	}

	@Override
	public void selectedTabClick() {
		
	}
	
	public void refreshData(){
		// Only the fragment at the pager's current position is refreshed; the other two pages are
		// not touched.
		mFragments[mViewPager.getCurrentItem()].onRefresh();
	}
}
