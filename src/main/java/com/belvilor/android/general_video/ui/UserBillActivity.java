/*
 * Shows the user's bill history as three swipeable tabs, recharge, cash and income, each backed by
 * a UserBillListFragment, plus a title-bar action that clears the current tab. invoke passes the
 * caller's refer and an optional bill type. onCreate reads these in initExtra before initView
 * builds the tabs, so an income bill type can open the third tab. Tab position is the shared key:
 * the fragment array, the title array, the toast text and the dialog text all follow the order 0
 * recharge, 1 cash, 2 income. Clearing goes through a confirm dialog, then empties the fragment's
 * list and starts a request.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.UserBillListFragment;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

/*
 * 类名：UserBillActivity  
 * 功能：用户个人账单
 * 
 */
public class UserBillActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Bill types handed to each list fragment; of these, only TYPE_INCOME is compared with the
	 * bill_type extra.
	 */
	public static String TYPE_RECHARGE = "recharge";
	public static String TYPE_CASH = "cash";
	public static String TYPE_INCOME = "income";
	
	private CommonDialog mCommonDialog;
	private CustomViewPager mViewPager;
	/**
	 * Serves the fragments built in initView and reads tab titles from R.array.tab_account by the
	 * same index, so that array must list its titles in fragment order.
	 */
	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public String[] mTitles;
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			mTitles = getResources().getStringArray(R.array.tab_account);
		}

		@Override
		public int getCount() {
			// Reports zero pages while mFragments has not been created yet.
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
	}
	
	public static void invoke(Context context, String sourceRefer) {
		Intent intent = new Intent(context, UserBillActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		context.startActivity(intent);
	}
	
	/**
	 * billType picks the starting tab: only TYPE_INCOME changes it, and any other value leaves the
	 * recharge tab first.
	 */
	public static void invoke(Context context, String sourceRefer, String billType) {
		Intent intent = new Intent(context, UserBillActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		intent.putExtra("bill_type", billType);
		context.startActivity(intent);
	}


	@Override
	public String getRefer() {
		return "recharge_his";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_bill_detail);
		initExtra();
		initView();
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// Either extra may be absent; a missing source refer is logged as an empty source in
			// onResume.
			mSourceRefer = intent.getStringExtra("source_refer");
			mBillType = intent.getStringExtra("bill_type");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + (StringUtil.isNull(mSourceRefer) ? "" : mSourceRefer), "rseq:" + getReferSeq());
	}

    public String getSourceRefer() {
		return mSourceRefer;
	}
    private String mSourceRefer;
    private String mBillType;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不调用super，不保存状态
	}

	private BaseFragment[] mFragments;

	private void initView() {
		mTitleBar.mTitleContent.setText("我的账单");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_clear_bill);
		mTitleBar.mImageAction.setOnClickListener(this);
		
		// Fixed order 0 recharge, 1 cash, 2 income; onClick, showClearDialog and clearBillData
		// pick text and fragments by these indexes.
		mFragments = new BaseFragment[3];
		mFragments[0] = UserBillListFragment.getInstance(TYPE_RECHARGE);
		mFragments[1] = UserBillListFragment.getInstance(TYPE_CASH);
		mFragments[2] = UserBillListFragment.getInstance(TYPE_INCOME);
		
		PageSlidingIndicator mPageIndicator =  (PageSlidingIndicator)findViewById(R.id.page_indicator);
		
		mViewPager = (CustomViewPager)findViewById(R.id.v_view_pager);
		TabPageIndicatorAdapter mPagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setShouldExpand(true);
		mPageIndicator.setTextSizeId(R.dimen.text_size_mid);
		
		// Only an income bill type moves the indicator off the first tab here.
		if(TYPE_INCOME.equals(mBillType)) {
			mPageIndicator.setCurrentItem(2, false);
		}
		mPageIndicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Pauses the pages on either side of the selected one, then resumes the selected page. For
		 * position 2, only index 1 is paused, because the bounds checks skip indexes outside 0..2.
		 */
		@Override
		public void onPageSelected(int position) {
			if((position - 1) >= 0){
				mFragments[position-1].onFragmentPause();
			}
			if(position + 1 < mFragments.length){
				mFragments[position + 1].onFragmentPause();
			}
			if(position == 0){
				mFragments[position].onFragmentResume();
			}else{
				mFragments[position].onFragmentResume();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if(view == mTitleBar.mImageAction) {
			int position = mViewPager.getCurrentItem();
			// The current index is checked against the three tabs before the array is read.
			if(mFragments != null &&  position>=0 && position <= 2) {
				// A missing fragment or an empty list shows a per-tab toast saying there are no
				// records yet, in place of the clear dialog.
				if(mFragments[position] == null || ((UserBillListFragment)mFragments[position]).isDataEmpty()){
					String msg = "还没有充值记录";
					if(position == 1){
						msg = "还没有提现记录";
					}else if(position == 2){
						msg = "还没有收益记录";
					}
					CommonUtil.showToast(msg);
				}else{
					showClearDialog();
				}
			}
		}
	}
	
	private void showClearDialog() {
		// The dialog is built once and reused. Its title, message and both listeners are set again
		// on each show, so they always match the tab that is current at that moment.
		if(mCommonDialog == null) {
			mCommonDialog = new CommonDialog(this);
		}
		String mTitle = "清空充值账单";
		String mMsg = "充值账单清空后无法恢复,确认清空?";
		if(mViewPager.getCurrentItem() == 1) {
			mTitle = "清空提现账单";
			mMsg = "提现账单清空后无法恢复,确认清空?";
		} else if(mViewPager.getCurrentItem() == 2) {
			mTitle = "清空收益账单";
			mMsg = "收益账单清空后无法恢复,确认清空?";
		}
		mCommonDialog.setTitle(mTitle);
		mCommonDialog.setMessage(mMsg);
		mCommonDialog.setPositiveListener("清空", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is hidden before the clear runs, so it does not stay on screen while
				// the list empties.
				mCommonDialog.hideDialog();
				clearBillData();
			}
		});
		mCommonDialog.setCancelListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommonDialog.hideDialog();
			}
		});
		mCommonDialog.showDialog();
	}

	private void clearBillData() {
		int position = mViewPager.getCurrentItem();
		if(mFragments != null &&  position>=0 && position <= 2) {
			if(mFragments[position] != null) {
				UserBillListFragment fragment = (UserBillListFragment)mFragments[position];
				// Empties the fragment's list with the "all" scope before the request starts, so
				// the tab clears without waiting for a reply.
				fragment.clearBillData("all", null);
				// All four callbacks of this request are empty, so neither success, error nor auth
				// failure changes the screen.
				new GsonRequestWrapper<ResultInfoContent>(){
					@Override
					protected void onSuccess(ResultInfoContent data) {
					}
					
					@Override
					protected void onError(int errorCode, VolleyError error) {
					}
					
					@Override
					protected String generalUrl() {
						return null;
					}
					
					@Override
					protected void onAuthFailure(int errorCode) {
					}
				}.start(ResultInfoContent.class);
			}
		}
	}
}
