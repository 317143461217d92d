/*
 * Shows a two-tab snapshot screen whose pager is driven by the page indicator in the title bar,
 * with one PSnapFragment per tab built up front. It opens on tab 1 and resumes that fragment at
 * once; later page changes pause the neighbours of the new page and resume the selected one with
 * the click or slide type. The referral tag from getRefer depends on mCurrentIndex, so it follows
 * the selected tab. The title bar logo opens search, and the action button starts video upload,
 * which requires a login.
 */
package com.belvilor.android.general_video.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

public class UserSnapActivity extends BaseTabActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener{

	private CustomViewPager mViewPager;
	private PageSlidingIndicator mIndicator;
	private TabPageIndicatorAdapter mTabAdapter;
	private BaseFragment[] mFragments;
	private int mCurrentIndex;
	private static String PS_TYPE_SLIDE = "slide";
	private static String PS_TYPE_CLICK = "click";
	private String pType = PS_TYPE_CLICK;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_snap);
		initView();
		registerListeners();
	}
	
	
	private void initView(){
		mTitleBar.showLeftSearchView();
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_live);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setOnSelectTabClickListener(this);
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		
		// The tab count is fixed at two; mCurrentIndex is still 0 here, so getRefer() gives
		// "point_like" to both fragments.
		mFragments = new BaseFragment[2];
		mFragments[0] = PSnapFragment.getInstance(0, "", getRefer());
		mFragments[1] = PSnapFragment.getInstance(1, "", getRefer());
		
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.mTitles = getResources().getStringArray(R.array.tab_snap);
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		
		// Opens on the second tab and resumes it directly, not through onPageSelected.
		mCurrentIndex = 1;
		mViewPager.setCurrentItem(mCurrentIndex);
		
		if(mFragments[mCurrentIndex] != null){
			((PSnapFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getReferSeq());
		}
	}
	
	private void registerListeners(){
		mTitleBar.mImageLogo.setOnClickListener(this);
		mTitleBar.mImageAction.setOnClickListener(this);
	}
	
	private void startCreate(){
		// A logged-out user is sent to login when a network is connected and gets a no-network
		// toast otherwise; only a logged-in user reaches the video chooser.
		if(!Session.getInstance().isLogined()){
			if (NetworkUtil.isConnected(mContext)) {
				LoginControllerActivity.invoke(mContext, 0, getRefer(),
						mContext.getString(R.string.login_tip_upload_video),"clive");
			} else {
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			}
		} else {
			ChooseVideoActivity.invoke(mContext, 2,126);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mImageLogo){
			SearchActivity.invoke(this, getRefer());
		}else if(v == mTitleBar.mImageAction){
			startCreate();
		}
	}
	
	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser,UserInfo newUser) {
		// An account switch refreshes both tabs, not only the visible one.
		if(mFragments != null && mFragments.length > 0){
			for(BaseFragment fragment : mFragments){
				if(fragment != null){
					fragment.refreshData();
				}
			}
		}
	}
	
	@Override
	public void onTabRefreshView() {
		mFragments[mCurrentIndex].refreshData();
	}
	
	@Override
	public String getRefer() {
		// Tab 1 reports "point_hot" and tab 0 "point_like".
		return mCurrentIndex == 1 ? "point_hot" : "point_like";
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Reports a click only when the current page is shown with zero offset; any other
			// scroll marks the next resume as a slide.
			if(position == mCurrentIndex && positionOffset == 0.0f && positionOffsetPixels == 0){
				pType = PS_TYPE_CLICK;
			}else{
				pType = PS_TYPE_SLIDE;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The neighbours of the new page are paused only when the page really changes.
			if(position - 1 >= 0 && mCurrentIndex != position){
				mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mFragments.length && mCurrentIndex != position){
				mFragments[position + 1].onFragmentPause();
			}
			// The index is updated before the resume, so getRefer already reports the new tab.
			mCurrentIndex = position;
			if(mCurrentIndex >= 0 && mCurrentIndex < mFragments.length && mFragments[mCurrentIndex] != null){
				((PSnapFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getReferSeq());
			}
		}
	}
	
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		public String[] mTitles;
		
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void selectedTabClick() {
		onTabRefreshView();
	}
}
