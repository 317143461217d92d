/*
 * Shows the user's praised items in two pages, praised snaps and praised videos, in a ViewPager
 * whose indicator comes from the title bar. onCreate reads the "tab" extra first, then initView
 * builds the fragments and adapter, binds the indicator and finally moves to the requested page.
 * Page changes pause the neighbouring fragments and resume the selected one with the current refer
 * sequence. There are no unread badges and no broadcast receiver here.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.MyPraiseSnapFragment;
import com.belvilor.android.general_video.ui.fragments.MyPraiseVideoFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

public class MyPraiseActivity extends BaseActivity{
	private ViewPager mViewPager;
	private PageSlidingIndicator mIndicator;
	private TabPageIndicatorAdapter mTabAdapter;
	/**
	 * Index 0 holds the snap fragment and index 1 the video fragment; the adapter and listener
	 * both read this array.
	 */
	private BaseFragment[] mFragments;
	private int mTab;

	public static void invoke(Context context, int tab){
		Intent intent = new Intent(context, MyPraiseActivity.class);
		intent.putExtra("tab", tab);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_my_praise);
		getExtra();
		initView();
	}
	
	private void getExtra(){
		// No range check is made here; the value goes straight to ViewPager.setCurrentItem, which
		// clamps it into the page range, so 5 would open page 1.
		mTab = getIntent().getIntExtra("tab", 0);
	}
	
	private void initView(){
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setShouldExpand(true);
		// Filled before setAdapter, because the adapter's getCount returns 0 while mFragments is
		// null.
		mFragments = new BaseFragment[2];
		mFragments[0] = MyPraiseSnapFragment.getInstance();
		mFragments[1] = MyPraiseVideoFragment.getInstance();
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mTabAdapter.mTitles = getResources().getStringArray(R.array.my_praise);
        // The layout view must be a CustomViewPager for this cast to succeed.
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        mViewPager.setAdapter(mTabAdapter);
        // The listener is attached before setViewPager so that the later setCurrentItem switch can
        // reach onPageSelected.
        mIndicator.setOnPageChangeListener(new TabPageChangeListener());
        mIndicator.setViewPager(mViewPager);
        // The first page is resumed explicitly during setup whatever tab was requested.
        mFragments[0].onFragmentResume(getReferSeq());
        mViewPager.setCurrentItem(mTab);
	}
    
	
	/**
	 * Pages come straight from mFragments and titles from the my_praise string array; saveState
	 * returns null so the adapter keeps no page state of its own.
	 */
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
        public Fragment getItem(int pos) {
        	return mFragments[pos];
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
	
	 private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
        	// Only position - 1 and position + 1 are paused, which with two pages is always the
        	// other page.
        	if(position - 1 >= 0){
        		mFragments[position - 1].onFragmentPause();
        	}
        	if(position + 1 < mFragments.length) {
        		mFragments[position + 1].onFragmentPause();
        	}
        	// The selected page is resumed after its neighbour is paused, passing the current
        	// refer sequence.
        	mFragments[position].onFragmentResume(getReferSeq());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        	
        }
    }

	@Override
	public String getRefer() {
		return "ppraise_video";
	}
}
