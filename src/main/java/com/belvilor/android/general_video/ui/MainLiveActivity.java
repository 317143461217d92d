/*
 * Hosts the live tab as a swipeable pager of fragments, one per live category, under a title bar
 * whose action icon starts a live stream and whose logo opens search. initPageData builds the
 * category list and the parallel mFragments array, wires the pager and its indicator, and resumes
 * the opening page. TabPageChangeListener then pauses pages leaving view and resumes the selected
 * one, passing whether it was reached by slide or click. Starting a live checks login, then runs
 * BeforeLiveTask, whose callback turns the server reply into a screen, dialog or toast. Upload
 * broadcasts and login results are forwarded to the fragment at index 0 and to the login float
 * view.
 */
package com.belvilor.android.general_video.ui;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.dynamic.fragment.UserDynamicFragment;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.general_video.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.general_video.live.txy.recomment_live.RecomLiveFragment;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView;
import com.belvilor.android.general_video.ui.widget.DownloadWaquDialog;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.general_video.utils.AppManagerUtil;
import com.belvilor.android.general_video.utils.CategoryHelper;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.utils.GuestInfoManager;
import com.belvilor.android.general_video.utils.LaunchLandUtil;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.util.List;

public class MainLiveActivity extends BaseTabActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener,BeforeLiveTask.BeforeLiveListener, LoginFloatWindowView.OnLoginListener{

	/**
	 * Indexed in step with mTabAdapter.categoryList, so position i in the pager, the indicator and
	 * this array all name the same category. Index 0 is read as the dynamic-feed fragment by
	 * onResume, onActivityResult and the broadcast receiver.
	 */
	private BaseFragment[] mFragments;
	private TabPageIndicatorAdapter mTabAdapter;
	/**
	 * Pager position of the visible page. It is read by getCurrentCategoryId and onTabRefreshView,
	 * and updated only in onPageSelected after the old neighbours have been paused.
	 */
	private int mCurrentIndex;
	/**
	 * Registered in registerListeners and unregistered in onDestroy, so it receives upload
	 * broadcasts only while the activity exists.
	 */
	private DynamicPublishReceiver mDynamicReceiver;
	
	/**
	 * Created lazily by initLoginFloatView. It is set to null again only when that method is
	 * called with remove set to true.
	 */
	private LoginFloatWindowView mLoginFloatView;
	private RelativeLayout mRootRl;
	
	public static String PS_TYPE_SLIDE = "slide";
	public static String PS_TYPE_CLICK = "click";
	/**
	 * Set by onPageScrolled before a page is selected and passed to onFragmentResume, telling the
	 * fragment whether the page was reached by a swipe or a tab click.
	 */
	public String pType = PS_TYPE_CLICK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView and the view setup. The remaining steps depend on order:
		// initPageData uses the title bar configured in initView, and listeners are attached last.
		enableAnalytics(false);
		setContentView(R.layout.layer_user_live);
		initView();
		initPageData();
		registerListeners();
		// A logged-out guest whose saved payAmount is above zero is sent straight into the
		// login-and-bind-phone flow. A guest with no saved info, or with a zero amount, is left on
		// the tab.
		if(!Session.getInstance().isLogined()){//未登录
			GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
			if(guestInfo != null &&guestInfo.payAmount > 0){//有支付能力 恢复余额
				LiveUtil.loginAndBindPhone(this, 0, getRefer(), null, getString(R.string.login_tip_start_live), "chat", "live_inside");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the dynamic fragment recheck its send status each time the activity returns to the
		// foreground. The float view is only hidden here, not removed, so it can be shown again
		// without being rebuilt.
		if (mFragments != null && mFragments[0] != null) {
			((UserDynamicFragment) mFragments[0]).checkSendDynamicStatus();
		}
		initLoginFloatView(false);
	}

	private void initView(){
		mRootRl = (RelativeLayout) findViewById(R.id.rl_root);
		mTitleBar.showLeftSearchView();
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_live);
		// Before Ice Cream Sandwich the start-live icon is INVISIBLE rather than GONE, so it still
		// holds its space in the title bar.
		mTitleBar.mImageAction.setVisibility(SdkLevelUtil.isICSOrLater() ? View.VISIBLE : View.INVISIBLE);
		setStatusBarColor(R.drawable.bg_home_title);
	}

	/**
	 * The remove flag controls what happens when the view should not show. With false it is only
	 * set GONE and kept for reuse. With true it is detached from its parent and dropped, so the
	 * next show builds a new one.
	 */
	private void initLoginFloatView(boolean remove) {
		if (isFinishing() || mRootRl == null) {
			return;
		}
		if ("no_show".equals("float_window_tab") && !Session.getInstance().isLogined() 
				&&("5".equals(getCurrentCategoryId()) || "livedraft".equals(getCurrentCategoryId()))) {
			if (mLoginFloatView == null) {
				mLoginFloatView = new LoginFloatWindowView(mContext, getRefer(), "", this);
			}
			mLoginFloatView.setVisibility(View.VISIBLE);
			mLoginFloatView.hideCancelLogin();
			// addView skips a view that already has a parent, so calling this on every page change
			// does not attach the same view twice, which Android would reject.
			addView(mLoginFloatView);
		} else {
			if (mLoginFloatView != null) {
				mLoginFloatView.setVisibility(View.GONE);
				if (remove) {
					removeView(mLoginFloatView);
					mLoginFloatView = null;
				}
			}
		}
	}

	public void addView(View view) {
		if (mRootRl != null && view != null) {
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView == null) {
				mRootRl.addView(view);
			}
		}
	}

	/**
	 * Detaches the view from whatever parent it actually has, not only from mRootRl. A view with
	 * no parent is left untouched.
	 */
	public void removeView(View view) {
		if (mRootRl != null && view != null) {
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView != null) {
				parentView.removeView(view);
			}
		}
	}
	
	private void registerListeners(){
		mTitleBar.mImageLogo.setOnClickListener(this);
		mTitleBar.mImageAction.setOnClickListener(this);
		mDynamicReceiver = new DynamicPublishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These three action strings must match the ones the receiver compares in onReceive. An
		// action added here but not handled there is ignored.
		intentFilter.addAction("action_start_upload_dynamic_success");
		intentFilter.addAction("action_upload_dynamic_success");
		intentFilter.addAction("action_upload_dynamic_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDynamicReceiver, intentFilter);
	}
	
	private void initPageData() {
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.categoryList = CategoryHelper.getLiveCategory();
		// One slot per category, each filled with exactly one fragment. Category cid "3" gets the
		// dynamic feed and every other category gets a live-list fragment built for that category.
		mFragments = new BaseFragment[mTabAdapter.categoryList.size()];
		
		Category category = null;
		for (int i = 0; i < mTabAdapter.categoryList.size(); i++) {
			category = mTabAdapter.categoryList.get(i);
			if ("3".equals(category.cid))
				mFragments[i] = UserDynamicFragment.getInstance(getReferSeq());
			else
				mFragments[i] = RecomLiveFragment.getInstance(getReferSeq(), category);
		}
		// Set before the indicator is bound, so setCurrentItem and the first onFragmentResume
		// below target the same page.
		mCurrentIndex = getPageIndex();

		ViewPager mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		PageSlidingIndicator mIndicator = mTitleBar.getPageIndicatorMatch();
		int margin = getResources().getDimensionPixelSize(R.dimen.small_area_width);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
		rl.setMargins(margin, 0, margin, 0);
		mIndicator.setShouldExpand(true);
		mViewPager.setAdapter(mTabAdapter);
		// Called straight after setAdapter, so the adapter's pending fragment transaction is
		// finished before the indicator is attached to the pager.
		mTabAdapter.finishUpdate(mViewPager);

		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mIndicator.setViewPager(mViewPager);
		// Passing false jumps to the page without animation.
		mIndicator.setCurrentItem(mCurrentIndex, false);
		mIndicator.setOnSelectTabClickListener(this);

		// 加载数据
		if (mFragments[mCurrentIndex] != null) {
			// The opening page is resumed here directly, because the listener attached above only
			// fires on later selections. pType still holds its default click value at this point.
			if (mCurrentIndex == 0 && mFragments[mCurrentIndex] instanceof UserDynamicFragment) {
				((UserDynamicFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			} else {
				((RecomLiveFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}
		}
	}
	
	/**
	 * Returns page 2 when the launch page is "4" and page 1 otherwise, so the dynamic page at
	 * index 0 is never the opening page.
	 */
	private int getPageIndex(){
		int index = 1;
		String launchPage = LaunchLandUtil.getLaunchPage();
		if("4".equals(launchPage)){
			index = 2;
		}else{
			index = 1;
		}
		return index;
	}
	
	 /**
	  * Returns an empty string when the adapter or its list is missing or empty, or when
	  * mCurrentIndex is out of range. Otherwise it returns the cid at mCurrentIndex.
	  */
	 public String getCurrentCategoryId() {
		String id = "";
		if (mTabAdapter != null && !CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			if (mCurrentIndex >= 0 && mCurrentIndex < mTabAdapter.categoryList.size()) {
				id = mTabAdapter.categoryList.get(mCurrentIndex).cid;
				return id;
			} else {
				return id;
			}
		} else {
			return id;
		}
	}
	 
	 /**
	  * Matches a refer that begins with this tab's refer, an underscore and the current cid.
	  * Example: with cid "5", "plive_tab_5_list" matches and "plive_tab_3" does not. A null refer
	  * gives false, while an empty current cid accepts any non-null refer.
	  */
	 public boolean isCurrentPage(String refer) {
		if (StringUtil.isNull(refer)) {
			return false;
		}
		if (StringUtil.isNotNull(getCurrentCategoryId())) {
			return refer.startsWith(getRefer()+"_"+getCurrentCategoryId());
		} else {
			return true;
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDynamicReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDynamicReceiver);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the dynamic fragment before the isFinishing check, so it still receives
		// results while the activity is closing. super is called last on every path except that
		// early return.
		if (mFragments != null && mFragments[0] != null && mFragments[0] instanceof UserDynamicFragment) {
			 mFragments[0].onActivityResult(requestCode, resultCode, data);
		}
		if (isFinishing()) {
			return;
		}
		// For request 143, the float view continues with its web-view QQ login only when the
		// result is RESULT_OK. Any other request is routed to the SDK matching the float view's
		// recorded login type.
		if (requestCode == 143) {
			if (resultCode == RESULT_OK && mLoginFloatView != null) {
				mLoginFloatView.loginTencentWebView();
			}
		} else {
			if (mLoginFloatView != null) {
				if (mLoginFloatView.getLoginType() == 2) {//QQ登录
					TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				} else if (mLoginFloatView.getLoginType() == 3) {//微博登录
					SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				} 
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			// Only the app that AppManagerUtil recognises can start a live from here. Any other
			// app shows a download dialog instead.
			if (AppManagerUtil.isWaquApp()) {
				startLive();
			} else {
				DownloadWaquDialog d = new DownloadWaquDialog(MainLiveActivity.this);
				d.showDialog();
			}
		} else if (v == mTitleBar.mImageLogo) {
			SearchActivity.invoke(MainLiveActivity.this, getRefer());
		}
	}
	private void startLive(){
		// A logged-out user is sent to login, or shown a no-network toast when offline, and the
		// method returns either way. BeforeLiveTask runs only for logged-in users and reports back
		// through onGetDataSuccess or onGetDataFail.
		if (!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mContext)) {
				LoginControllerActivity.invoke(mContext, 0, getRefer(), mContext.getString(R.string.login_tip_start_live), "clive");
			} else {
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			}
			return;
		}
		BeforeLiveTask beforeLiveTask = new BeforeLiveTask(this,this);
		beforeLiveTask.start(LivePosterAvailableContent.class);
	}
	
	@Override
	public void selectedTabClick() {
		onTabRefreshView();
	}
	
	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
		//切换账号成功,刷新当前页面
		if(mFragments == null || mFragments.length <= 0)
			return;
		// After an account switch every fragment reloads its data, not only the visible one, so no
		// hidden page keeps the old user's content.
		for (BaseFragment baseFragment : mFragments) {
			if(baseFragment != null){
				baseFragment.refreshData();
			}
		}
	}
	
	@Override
	public void onTabRefreshView() {
		if (canTabRefresh()) {
			// An index beyond the array is reset to 0 before use. The active page is then
			// refreshed only when canTabRefresh allows it.
			if (mFragments != null && mCurrentIndex >= mFragments.length) {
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
	
	/***************************  直播  *********************************************/
	@Override
	public void onGetDataSuccess(LivePosterAvailableContent content) {
		// A null content is ignored. A successful one opens the live setup screen. A failure is
		// dispatched on the msg code to a pending-review dialog, the identity check, a ban toast,
		// the anchor application, or a generic toast for any other code.
		if (content != null) {
			if (content.success){
				InviteLiveActivity.invoke(mContext, content);
			}else{
				if(StringUtil.isNotNull(content.msg)){
					if(content.msg.equals("55")){
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setMessage("您的主播资料正在审核中，请耐心等待");
						dialog.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// A dialog is shown only while the activity is not finishing, because the
						// task can finish after the user has left.
						if(mContext != null && !mContext.isFinishing()){
							dialog.create().show();
						}
					}else if(content.msg.equals("101")){
						PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE, mContext);
					}else if(content.msg.equals("999")){
						CommonUtil.showToast(mContext, "该账户已经被禁用", Toast.LENGTH_LONG);
						// The ban toast always shows, but the reason dialog needs a non-empty
						// cause. The end time is appended only when forbiddenEndTime is above
						// zero, and is formatted as year-month-day hour:minute.
						if(!StringUtil.isNull(content.cause)){
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
							dialog.setTitle("禁播原因");
							dialog.setMessage(content.cause + "\n" + (content.forbiddenEndTime > 0 ? "解禁时间："+DateHelper.formatCreateTime(content.forbiddenEndTime, "yyyy-MM-dd HH:mm") : ""));
							dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							if(mContext != null && !mContext.isFinishing()){
								dialog.create().show();
							}
						}
					}else if(content.msg.equals("105")){
						ApplyForAnchorActivity.invoke(mContext);
					}else if(content.msg.equals("85")){
						ApplyForAnchorActivity.invoke(mContext);
					}else{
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
	
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		private List<Category> categoryList;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment, so the pager reuses the instances in mFragments
			// instead of creating new ones.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// The page count comes from mFragments while titles come from categoryList. Both are
			// filled together in initPageData, so they stay the same length.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoryList.get(position).name;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Click is recorded only when the pager rests exactly on the current page with zero
			// offset. Any offset or other position records a slide.
			if (position == mCurrentIndex && positionOffset == 0 && positionOffsetPixels == 0) {
				pType = PS_TYPE_CLICK;
			} else {
				pType = PS_TYPE_SLIDE;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The old page's neighbours are paused before the index moves. Example: moving from 0
			// to 3 pauses pages 2 and 4 (if present), and then page 0 itself because the jump is
			// greater than 1.
			if (position - 1 >= 0 && mCurrentIndex != position) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length && mCurrentIndex != position) {
				mFragments[position + 1].onFragmentPause();
			}
			if (Math.abs(mCurrentIndex - position) > 1 && mCurrentIndex >= 0 && mCurrentIndex < mFragments.length) {
				mFragments[mCurrentIndex].onFragmentPause();
			}
			mCurrentIndex = position;
			if(mCurrentIndex >= 0 && mCurrentIndex < mFragments.length){
				if (mFragments[mCurrentIndex] != null) {
					if (mFragments[mCurrentIndex] instanceof UserDynamicFragment) {
						((UserDynamicFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					} else {
						((RecomLiveFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					}
				}
				// Called on every selection so the float view follows the new category's rules. It
				// is only hidden, not removed.
				initLoginFloatView(false);
			}
		}
		
	}
	
	@Override
	public void onLoginSuccess() {
		// After login the float view is both hidden and detached, and the field is cleared.
		initLoginFloatView(true);
	}

	@Override
	public void onLoginFail() {
	}


	private class DynamicPublishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with no action are dropped. Each known action first checks that the slot-0
			// fragment exists.
			if (intent == null || StringUtil.isNull(intent.getAction())) {
				return;
			}
			if ("action_upload_dynamic_success".equals(intent.getAction())) {
				if (mFragments == null || mFragments[0] == null) {
					return;
				}
				((UserDynamicFragment) mFragments[0]).refreshDynamicStatus(true);
			} else if ("action_upload_dynamic_fail".equals(intent.getAction())) {
				if (mFragments == null || mFragments[0] == null) {
					return;
				}
				((UserDynamicFragment) mFragments[0]).refreshDynamicStatus(false);
			} else if ("action_start_upload_dynamic_success".equals(intent.getAction())) {
				if (mFragments == null || mFragments[0] == null) {
					return;
				}
				// When an upload starts, the dynamic page reloads fully, while success and failure
				// only update its upload status.
				mFragments[0].refreshData();
			}
		}
	}
}
