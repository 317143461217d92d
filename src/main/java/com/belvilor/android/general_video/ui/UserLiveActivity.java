/*
 * Hosts the live tab screen: a title-bar tab indicator drives a ViewPager whose pages are one
 * fragment per live category, where cid "3" gets a dynamic-feed fragment and every other category
 * a recommended-live fragment. The fragments are built once in initPageData and kept in
 * mFragments, and the pager adapter hands those same instances back. mCurrentIndex and pType are
 * shared by the page listener, the refresh methods and the category lookup, so each fragment is
 * paused or resumed as pages change. The title-bar action starts a live broadcast through a login
 * check and a BeforeLiveTask whose callbacks route on the returned message code. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, forwards upload status for the
 * dynamic feed to the first fragment.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.dynamic.fragment.UserDynamicFragment;
import com.belvilor.android.general_video.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.general_video.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.general_video.live.txy.recomment_live.RecomLiveFragment;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.general_video.utils.CategoryHelper;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.utils.LaunchLandUtil;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.util.List;

/**
 * 直播tab页
 */
public class UserLiveActivity extends BaseTabActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener, BeforeLiveTask.BeforeLiveListener, LoginFloatWindowView.OnLoginListener {

	public static String PS_TYPE_SLIDE = "slide";
	public static String PS_TYPE_CLICK = "click";
	//页面切换方式：点击或滑动
	public String pType = PS_TYPE_CLICK;
	private PageSlidingIndicator mIndicator;
	private TabPageIndicatorAdapter mTabAdapter;
	private BaseFragment[] mFragments;

	/**
	 * Index of the selected page into both mFragments and the adapter's category list; -1 or
	 * out-of-range values make getCurrentCategoryId return "".
	 */
	private int mCurrentIndex;
	private DynamicPublishReceiver mDynamicReceiver;

	private RelativeLayout mRootRl;
	private LoginFloatWindowView mLoginFloatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView and initPageData look up views by id.
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_user_live);
		initView();
		initPageData();
		registerListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Index 0 is treated as the dynamic fragment here and in the receiver and
		// onActivityResult.
		if (mFragments != null && mFragments[0] != null){
			((UserDynamicFragment)mFragments[0]).checkSendDynamicStatus();
		}
		// false keeps an existing float view object and only updates its visibility.
		initLoginFloatView(false);
	}

	private void initView() {
		mRootRl = (RelativeLayout) findViewById(R.id.rl_root);

		mTitleBar.showLeftSearchView();
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_live);
		// INVISIBLE rather than GONE on older SDK levels keeps the icon's space in the title bar.
		mTitleBar.mImageAction.setVisibility(SdkLevelUtil.isICSOrLater() ? View.VISIBLE : View.INVISIBLE);
	}

	private void initLoginFloatView(boolean release) {
		// A finishing activity or a missing root layout leaves the float view untouched.
		if (isFinishing() || mRootRl == null){
			return;
		}

		if ("no_show".equals("float_window_tab") 
				&& !Session.getInstance().isLogined() 
				&& ("5".equals(getCurrentCategoryId()) || "livedraft".equals(getCurrentCategoryId()))){
			if (mLoginFloatView == null){
				mLoginFloatView = new LoginFloatWindowView(mContext, getRefer(), "", this);
			}
			mLoginFloatView.setVisibility(View.VISIBLE);
			mLoginFloatView.hideCancelLogin();
			addView(mLoginFloatView);
		}else {
			// Hides the float view; only a release call also detaches it and drops the reference,
			// so the next show builds a new one.
			if (mLoginFloatView != null){
				mLoginFloatView.setVisibility(View.GONE);
				if (release){
					removeView(mLoginFloatView);
					mLoginFloatView = null;
				}
			}
		}
	}
	
	public void addView(View v){
		if (mRootRl == null || v == null){
			return;
		}
		ViewGroup parentView = (ViewGroup) v.getParent();
		// Adds the view only when it has no parent, so repeated show calls never add it twice,
		// which Android rejects for a view that already has a parent.
		if (parentView == null){
			mRootRl.addView(v);
		}
	}
	
	public void removeView(View v){
		if (mRootRl == null || v == null){
			return;
		}
		ViewGroup parentView = (ViewGroup) v.getParent();
		if (parentView != null){
			// Detaches from whichever parent holds it, not only from mRootRl.
			parentView.removeView(v);
		}
	}
	
	private void registerListeners() {
		mTitleBar.mImageLogo.setOnClickListener(this);
		mTitleBar.mImageAction.setOnClickListener(this);
		
		mDynamicReceiver = new DynamicPublishReceiver();
		IntentFilter filter = new IntentFilter();
		// These three actions are matched one by one in DynamicPublishReceiver.onReceive.
		filter.addAction("com.belvilor.general_video_action_start_upload_dynamic_success");
		filter.addAction("com.belvilor.general_video_action_upload_dynamic_success");
		filter.addAction("com.belvilor.general_video_action_upload_dynamic_fail");
		registerReceiver(mDynamicReceiver, filter);
	}

	private void initPageData() {
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.categoryList = CategoryHelper.getLiveCategory();
		// The array is sized to the category list, and getCount uses the array length, so each
		// page index maps to the category at the same index and getPageTitle stays in range.
		mFragments = new BaseFragment[mTabAdapter.categoryList.size()];
		for (int i = 0; i < mTabAdapter.categoryList.size(); i++) {
			Category category = mTabAdapter.categoryList.get(i);
			// Only cid "3" gets the dynamic fragment; with categories [1, 3, 5] the array would
			// hold live, dynamic, live.
			if ("3".equals(category.cid)) {
				mFragments[i] = UserDynamicFragment.getInstance(getReferSeq());
			}else {
				mFragments[i] = RecomLiveFragment.getInstance(getReferSeq(), category);
			}
		}
		
		mCurrentIndex = getPageIndex();
		ViewPager mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mIndicator = mTitleBar.getPageIndicator();
		mViewPager.setAdapter(mTabAdapter);
		mTabAdapter.finishUpdate(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mIndicator.setViewPager(mViewPager);
		// false selects the start page without a scroll animation.
		mIndicator.setCurrentItem(mCurrentIndex, false);
		mIndicator.setOnSelectTabClickListener(this);

		// The first page gets its resume call here because onPageSelected is not relied on for the
		// initial selection.
		if (mFragments[mCurrentIndex] != null) {
			if (mCurrentIndex == 0 && mFragments[mCurrentIndex] instanceof UserDynamicFragment){
				((UserDynamicFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}else {
				((RecomLiveFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}
		}
	}

	/**
	 * Launch page "4" opens page index 3; any other value, including null, opens index 1.
	 */
	private int getPageIndex() {
		String indexCid = LaunchLandUtil.getLaunchPage();
		return "4".equals(indexCid) ? 3 : 1;
	}

	public String getCurrentCategoryId() {
		String cid = "";
		// Returns "" when the adapter or its categories are missing or the index is out of range,
		// so callers can test the result with isNotNull.
		if (mTabAdapter == null || CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			return cid;
		}
		if (mCurrentIndex < 0 || mCurrentIndex >= mTabAdapter.categoryList.size()) {
			return cid;
		}

		cid = mTabAdapter.categoryList.get(mCurrentIndex).cid;
		return cid;
	}

	public boolean isCurrentPage(String refer){
		if (StringUtil.isNull(refer)){
			return false;
		}
		// With current cid "5" a refer matches when it starts with "plive_tab_5"; with no current
		// cid every non-empty refer counts as current.
		if (StringUtil.isNotNull(getCurrentCategoryId())){
			return refer.startsWith(getRefer() + "_" + getCurrentCategoryId());
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because registerListeners may not have run before the activity is destroyed.
		if (mDynamicReceiver != null){
			unregisterReceiver(mDynamicReceiver);
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Counts as a click only when the pager rests exactly on the current index with zero
			// offset; any partial scroll marks the change as a slide.
			if (position == mCurrentIndex && positionOffset == 0 && positionOffsetPixels == 0) {
				pType = PS_TYPE_CLICK;
			} else {
				pType = PS_TYPE_SLIDE;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Pauses both neighbours of the new page, which the pager may keep alive. Moving from
			// page 1 to 3 pauses pages 2 and 4, if 4 exists.
			if (position - 1 >= 0 && mCurrentIndex != position) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length && mCurrentIndex != position) {
				mFragments[position + 1].onFragmentPause();
			}
			// A jump of more than one page leaves the old page outside the neighbours paused
			// above, so it is paused here; in the 1 to 3 example page 1 is paused by this branch.
			if (Math.abs(mCurrentIndex - position) > 1 && mCurrentIndex >= 0 && mCurrentIndex < mFragments.length) {
				mFragments[mCurrentIndex].onFragmentPause();
			}
			// The index must be updated before getCurrentCategoryId is called below, or the
			// resumed fragment would get the old category.
			mCurrentIndex = position;
			if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length){
				if (mFragments[mCurrentIndex] != null) {
					if (mFragments[mCurrentIndex] instanceof UserDynamicFragment){
						((UserDynamicFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					}else {
						((RecomLiveFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					}
				}

				// Re-evaluates the float view after each page change because whether it shows
				// depends on the current category id.
				initLoginFloatView(false);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		private List<Category> categoryList;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance, so the pager reuses the fragments the activity pauses
			// and resumes instead of creating new ones.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoryList.get(position).name;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no page state when the activity's state is
			// saved.
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFragments != null && mFragments[0] != null && mFragments[0] instanceof UserDynamicFragment){
			
			// The first fragment sees every result before the finishing check, so it gets results
			// even while the activity closes.
			mFragments[0].onActivityResult(requestCode, resultCode, data);
		}
		if (isFinishing()) {
			return;
		}
		// For request code 143 an OK result continues the Tencent web login on the float view; any
		// other code goes to the third-party SDK matching the float view's login type, 2 for
		// Tencent and 3 for Sina.
		if(requestCode == 143){
			if(resultCode == Activity.RESULT_OK){
				if(mLoginFloatView != null){		
					mLoginFloatView.loginTencentWebView();
				}
			}
		}else {
			if(mLoginFloatView != null){
				if (mLoginFloatView.getLoginType() == 2){
					TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				}else if (mLoginFloatView.getLoginType() == 3){
					SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			startLive();
		}else if (v == mTitleBar.mImageLogo) {
			SearchActivity.invoke(this, getRefer());
		}
	}

	private void startLive() {
		// Without a session, opens the login screen with a live-specific tip, or shows a
		// no-network toast when offline; with a session, BeforeLiveTask reports back through
		// onGetDataSuccess or onGetDataFail.
		if (!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mContext)) {
				LoginControllerActivity.invoke(mContext, 0, getRefer(), mContext.getString(R.string.login_tip_start_live), "clive");
			} else {
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			}
		} else {
			BeforeLiveTask mBeforeLiveTask = new BeforeLiveTask(this, this);
			mBeforeLiveTask.start(LivePosterAvailableContent.class);
		}
	}

	@Override
	public void selectedTabClick() {
		onTabRefreshView();
	}

	@Override
	public void doSwitchProfileSuccess(UserInfo oldProfile, UserInfo newProfile) {
		// A profile switch refreshes every non-null fragment, not only the visible one.
		if (mFragments != null && mFragments.length > 0){
			for (BaseFragment fragment : mFragments) {
				if (fragment != null){
					fragment.refreshData();
				}
			}
		}
	}
	
	@Override
	public void onTabRefreshView() {
		if (canTabRefresh()){
			// An index past the end is reset to 0 before use so the array access stays in bounds.
			if (mFragments != null && mCurrentIndex >= mFragments.length){
				mCurrentIndex = 0;
			}
			if (mFragments != null && mFragments[mCurrentIndex] != null) {
				mFragments[mCurrentIndex].refreshData();
			}
		}
	}

	@Override
	public String getRefer() {
		return "plive_tab";
	}

	@Override
	public void onGetDataSuccess(LivePosterAvailableContent content) {
		// A null content, or a failure with an empty msg, does nothing. A failure is routed by msg
		// code: "55" shows a review-pending dialog, "101" opens identity verification, "999"
		// reports a disabled account, "105" and "85" open the anchor application, and any other
		// code shows a generic retry toast.
		if (content != null) {
			if (content.success) {
				InviteLiveActivity.invoke(mContext, content);
			} else {
				if (StringUtil.isNotNull(content.msg)) {
					if (content.msg.equals("55")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("您的主播资料正在审核中，请耐心等待");
						builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The dialog is shown only while the context is still alive, since showing
						// a dialog on a finishing activity fails.
						if (mContext != null && !mContext.isFinishing()){
							builder.create().show();
						}
					} else if (content.msg.equals("101")) {
						PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE, mContext);
					} else if(content.msg.equals("999")){
						CommonUtil.showToast(mContext, "该账户已经被禁用", Toast.LENGTH_LONG);
						// The ban dialog appears only when a cause is given. A positive
						// forbiddenEndTime appends the formatted lift time; with 0 the message is
						// just the cause followed by a newline.
						if(!StringUtil.isNull(content.cause)){
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
							dialogBuilder.setTitle("禁播原因");
							String message = content.cause + "\n" + (content.forbiddenEndTime > 0 ? "解禁时间：" +
									DateHelper.formatCreateTime(content.forbiddenEndTime, "yyyy-MM-dd HH:mm") : "");
							dialogBuilder.setMessage(message);

							dialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							if (mContext != null && !mContext.isFinishing()){
								dialogBuilder.create().show();
							}
						}
					} else if (content.msg.equals("105") || content.msg.equals("85")) {
						ApplyForAnchorActivity.invoke(mContext);
					} else {
						CommonUtil.showToast(mContext, "暂时无法开启直播，请稍后重试！", Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	@Override
	public void onGetDataFail() {
		CommonUtil.showToast("开启直播失败，请重试！");
	}

	@Override
	public void onLoginSuccess() {
		// true makes the float view branch detach the view and clear its reference once it is no
		// longer shown.
		initLoginFloatView(true);
	}

	@Override
	public void onLoginFail() {}
	
	private class DynamicPublishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Success and fail update the first fragment's upload status with true or false, while
			// the start action reloads its list instead; actions outside the filter are ignored.
			if (intent != null && !StringUtil.isNull(intent.getAction())){
				if ("com.belvilor.general_video_action_upload_dynamic_success".equals(intent.getAction())){
					if (mFragments != null && mFragments[0] != null){
						((UserDynamicFragment)mFragments[0]).refreshDynamicStatus(true);
					}
				}else if ("com.belvilor.general_video_action_upload_dynamic_fail".equals(intent.getAction())){
					if (mFragments != null && mFragments[0] != null){
						((UserDynamicFragment)mFragments[0]).refreshDynamicStatus(false);
					}
				}else if ("com.belvilor.general_video_action_start_upload_dynamic_success".equals(intent.getAction())){
					if (mFragments != null && mFragments[0] != null){
						mFragments[0].refreshData(); // 开始上传时刷新动态列表
					}
				}
			}
		}
	}
}
