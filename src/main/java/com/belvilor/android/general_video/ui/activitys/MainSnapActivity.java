/*
 * Home screen that pages one RecommSnapFragment per navigation topic and shows a loading status
 * until LoadNaviTopicTask delivers the topics. setLandPage picks the starting tab before the
 * topics load. mCurrentIndex then tracks the selected tab for the page listener, tab refresh and
 * tab re-click, and is clamped when it is beyond the loaded topics. Title-bar buttons open search
 * or the create flow, which is gated on SDK level, login and network. A local "attend_receiver"
 * broadcast refreshes the first fragment, and share results are routed to a share SDK by
 * mShareSource.
 */
package com.belvilor.android.general_video.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.share.tencent.TencentAgent;
import com.belvilor.android.general_video.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.general_video.snap.ui.MainShareView;
import com.belvilor.android.general_video.task.AnalyticsDownloadDataTask;
import com.belvilor.android.general_video.task.LoadNaviTopicTask;
import com.belvilor.android.general_video.ui.BaseTabActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.RecommSnapFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.general_video.utils.LaunchLandUtil;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.util.List;

/**
 * 主页-拍客
 *
 */
public class MainSnapActivity extends BaseTabActivity implements View.OnClickListener,PageSlidingIndicator.OnSelectTabClickListener, ReceiverCallBack, LoadNaviTopicTask.OnNaviTopicLoadListener {

	/**
	 * Selected tab index. It defaults to 1 and is overwritten by setLandPage before the topics
	 * arrive.
	 */
	private int mCurrentIndex = 1;

	private AttendReceiver mAttendReceiver;

	/**
	 * Null until the topics load. Then holds one fragment per topic in list order, so pager
	 * position i is topic i.
	 */
	private BaseFragment[] mFragments;
	private PageSlidingIndicator mIndicator;

	private MainShareView mMainShareView;

	/**
	 * Read in onActivityResult to pick the SDK that receives the result: 2 or 4 go to Tencent and
	 * 3 goes to Sina.
	 */
	public int mShareSource;

	@Override
	public void onReceiverCallBack(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Only the first tab is refreshed, and nothing happens if the topics have not loaded
			// yet.
			if ("attend_receiver".equals(action) && mFragments != null && mFragments[0] != null) {
				mFragments[0].refreshData();
			}
		}
	}

	private LoadStatusView mStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_main);
		// Must precede the topic load, because initViewPager reads the index chosen here.
		setLandPage();
		initView();
		registerListeners();
		registerReceiver();
		new LoadNaviTopicTask().start(this);
		new AnalyticsDownloadDataTask().start();
	}

	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
		// After a profile switch the status view is reset to its start state and the topics are
		// fetched again, which rebuilds the pager.
		mStatusView.setStatus(0, getRefer());
		new LoadNaviTopicTask().start(this);
	}

	private void initView() {
		mTitleBar.mImageLogo.setImageResource(R.drawable.ic_search_white);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageLogo.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_creat_snap);
		mMainShareView = (MainShareView)findViewById(R.id.v_main_share_view);

		setStatusBarColor(R.drawable.bg_home_title);

		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setOnSelectTabClickListener(this);
		mIndicator.setTextColorResource(R.color.white);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		// layer_main is ui/MainActivity's too: this screen pages in v_view_pager, without that one's pager and tab bar
		findViewById(R.id.view_pager).setVisibility(View.GONE);
		findViewById(R.id.v_navi_tab).setVisibility(View.GONE);
		mStatusView.setStatus(0, getRefer());

		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
	}

	/**
	 * 导航加载成功
	 */
	@Override
	public void onNaviTopicLoadSuccess(List<Topic> naviTopicList) {
		initViewPager(naviTopicList);
	}


	private void initViewPager(List<Topic> naviTagList) {
		// Switches the status view away from loading once the pager is shown.
		mStatusView.setStatus(3, getRefer());
		CustomViewPager mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		mViewPager.setVisibility(View.VISIBLE);

		mFragments = new BaseFragment[naviTagList.size()];
		for (int i = 0; i < naviTagList.size(); i++) {
			mFragments[i] = RecommSnapFragment.getInstance(naviTagList.get(i), getRefer());
		}

		TabPageIndicatorAdapter mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.mTitles = naviTagList;
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		// An index from setLandPage that is beyond the loaded topics falls back to tab 1, or to
		// tab 0 when fewer than two topics are loaded.
		if (mCurrentIndex >= naviTagList.size()) {
			// For example, landing page "2" gives index 2; with two topics loaded it becomes 1,
			// and with one topic it becomes 0.
			mCurrentIndex = naviTagList.size() > 1 ? 1 : 0;
		}
		mIndicator.setCurrentItem(mCurrentIndex);
		if (mCurrentIndex < mFragments.length && mFragments[mCurrentIndex] != null) {
			// The start tag is "psnap_" plus the topic cid, or just "psnap_" when that topic is
			// null.
			mFragments[mCurrentIndex].onFragmentStart(String.format("psnap_%1$s", naviTagList.get(mCurrentIndex) == null ? "" : naviTagList.get(mCurrentIndex).cid), getReferSeq());
		}
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	private void registerListeners() {
		mTitleBar.mLeftAvatarImgView.setOnClickListener(this);
		mTitleBar.mImageSearch.setOnClickListener(this);
	}

	public void onMoveUp() {

	}

	public void onMoveDown() {

	}

	private void registerReceiver() {
		mAttendReceiver = new AttendReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("attend_receiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(mAttendReceiver, filter);
	}

	private void unRegisterReceiver() {
		if (mAttendReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mAttendReceiver);
		}
	}

	private void setLandPage() {
		String mLaunchLandPage = LaunchLandUtil.getLaunchPage();
		// "5" lands on tab 0 and "2" on tab 2; any other value, null included, lands on tab 1.
		if ("5".equals(mLaunchLandPage)) {
			mCurrentIndex = 0;
		} else if ("2".equals(mLaunchLandPage)) {
			mCurrentIndex = 2;
		} else {
			mCurrentIndex = 1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The share overlay is hidden whenever the screen loses focus, so it is not shown again on
		// return.
		if (mMainShareView.getVisibility() == View.VISIBLE) {
			mMainShareView.setVisibility(View.GONE);
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// 暂停相邻页面
			if (position - 1 >= 0 && mCurrentIndex != position) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length && mCurrentIndex != position) {
				mFragments[position + 1].onFragmentPause();
			}
			// Must be updated before the resume call below, which reads it.
			mCurrentIndex = position;
			if (mCurrentIndex >= 0 && mCurrentIndex <  mFragments.length && mFragments[mCurrentIndex] != null) {
				mFragments[mCurrentIndex].onFragmentResume(getReferSeq());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			startCreate();
		} else if (v == mTitleBar.mImageLogo) {
			SearchActivity.invoke(this, getRefer());
		}
	}

	private void startCreate() {
		// Creating needs ICS or later and a login; when logged out without a network, only a toast
		// is shown.
		if(!SdkLevelUtil.isICSOrLater()) {
			CommonUtil.showToast("您的设备暂不支持剪辑功能");
		}else if(!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mContext)) {
				LoginControllerActivity.invoke(mContext, 0, getRefer(), mContext.getString(R.string.login_tip_upload_video), "clive");
			} else {
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), 0);
			}
		}else {
			ChooseMaterialActivity.invoke(mContext, getRefer(), "");
		}
	}

	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public List<Topic> mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports 0 pages until the topics have loaded.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// mTitles is assigned right after construction in initViewPager, before the adapter is
			// attached, so it is set by the time titles are asked for.
			return mTitles.get(position).name;
		}

        @Override
        public Parcelable saveState() {
            // Returning null stops the adapter from putting fragment states into the pager's saved
            // state.
            return null;
        }
    }

	@Override
	public void onTabRefreshView() {
		if (canTabRefresh()) {
			// An index beyond the loaded tabs falls back to 0 before the refresh.
			if (mFragments != null && mCurrentIndex >= mFragments.length) {
				mCurrentIndex = 0;
			}
			if (mFragments != null && mFragments[mCurrentIndex] != null) {
				mFragments[mCurrentIndex].refreshData();
			}
		}
	}

	public void showShareSnapView(Snap snap) {
		if (snap != null && mMainShareView.getVisibility() == View.GONE) {
			mMainShareView.setFaceVideo(snap);
			mMainShareView.setVisibility(View.VISIBLE);
		}
	}

	public void shareSnap(Snap snap, int shareType) {
		if (snap != null) {
			BlutoothShareActivity.snapShare(snap, this, shareType, "snap_share");
		}
	}

	@Override
	public String getRefer() {
		return "psnap";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mShareSource == 2 || mShareSource == 4) {
			TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (mShareSource == 3) {
			SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so that no broadcast reaches a destroyed screen.
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public void selectedTabClick() {
		// Indicator callback registered in initView; it refreshes the fragment at mCurrentIndex.
		mFragments[mCurrentIndex].refreshData();
	}
}
