/*
 * Shows the user's saved videos and saved playlists as two tabs. initView fills the adapter with
 * the videos fragment at index 0 and the playlist fragment at index 1, takes the tab titles from a
 * string array and turns analytics off for this screen. onActivityResult passes every result to
 * SinaAgent so Weibo shares started here can finish authorizing. A returning playlist screen can
 * also ask for the playlist tab to reload.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.share.sina.SinaAgent;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.KeepedPlaylistFragment;
import com.belvilor.android.general_video.ui.fragments.KeepedVideosFragment;
import com.belvilor.android.general_video.ui.widget.blur.BlurImageView;
import com.belvilor.android.general_video.ui.widget.indicator.TabPageIndicator;
import com.belvilor.android.general_video.ui.widget.indicator.TitleProvider;

public class KeepedActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TabPageIndicatorAdapter mAdapter;


	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, KeepedActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_keeped);
		enableAnalytics(false);
		initView();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.setActionVisible(false);
		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(R.string.menu_keeped);
		BlurImageView bv = (BlurImageView) findViewById(R.id.blur_title_view);
		bv.doBlur(0);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		// The index order matters: onActivityResult refreshes index 1 as the playlist tab, and
		// getRefer treats index 0 as the videos tab.
		mAdapter.mFragments = new BaseFragment[2];
		mAdapter.mFragments[0] = KeepedVideosFragment.getInstance();
		mAdapter.mFragments[1] = KeepedPlaylistFragment.getInstance();
		// getTitle reads this by tab position, so its entries follow the same order as mFragments.
		mAdapter.mTitles = getResources().getStringArray(R.array.switch_keeper);
		mViewPager.setAdapter(mAdapter);
		pageIndicator.setViewPager(mViewPager);
		pageIndicator.setOnPageChangeListener(new TabPageChangeListener());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request and result code, before the RESULT_OK check, so the SSO flow
		// gets its result even when the user cancels.
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// returning from a playlist detail screen
			case 109:
				// A null intent or a missing "refresh" extra, which defaults to false, leaves the
				// playlist tab as it is.
				if(data != null && data.getBooleanExtra("refresh", false)){
					mAdapter.mFragments[1].refreshData();
				}
				break;
			}
		}
	}

	@Override
	public String getRefer() {
		// Any tab other than 0 reports the playlist refer.
		return mViewPager.getCurrentItem() == 0 ? "pkeeped" : "pkeepedpl";
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With only two tabs, each tab is the other's neighbour, so selecting one always
			// pauses the other.
			mAdapter.mFragments[position].onFragmentResume();
			if(position - 1 >= 0){
				mAdapter.mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mAdapter.mFragments.length){
				mAdapter.mFragments[position + 1].onFragmentPause();
			}
		}
	}

	/**
	 * Fields are public and set directly by initView rather than through a setter.
	 */
	public class TabPageIndicatorAdapter extends FragmentPagerAdapter implements TitleProvider{

		public BaseFragment[] mFragments;
		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments[i];
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}
	}
}
