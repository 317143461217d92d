/*
 * Builds a tabbed recommendation screen from the user's followed categories, or shows a
 * recommendation view when the user follows none. All loading goes through RecommHandler messages:
 * setData picks LOAD_DATA (sync categories, then FILL_DATA whatever the outcome) or FILL_DATA at
 * once with a background sync, and FILL_DATA builds one fragment per category and wires the pager
 * and indicator. mFragments and mCurrentIndex are shared by the lifecycle callbacks, the page
 * listener, the broadcast receivers and tab refresh, which pause and resume fragments as the
 * selection moves. Two local broadcasts trigger reloads: a follow change refreshes the first tab,
 * and a category change reloads only while the recommendation view is showing.
 */
package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.WeakHandler;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;
import com.belvilor.android.general_video.sync.action.SyncCategoryAction;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.NewUserRecomView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_video.ui.fragments.HomeRecomSnapFragment;
import com.belvilor.android.general_video.ui.fragments.UserAttentionPlFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.general_video.utils.CategoryHelper;

import java.util.List;

/**
 * 我的推荐
 */
public class UserRecommendActivity extends BaseTabActivity
		implements View.OnClickListener, com.belvilor.android.general_video.ui.extendviews.LoadStatusView.OnLoadErrorListener, PageSlidingIndicator.OnSelectTabClickListener {

	/**
	 * Message codes read by RecommHandler: LOAD_DATA syncs categories before filling, FILL_DATA
	 * builds tabs from stored categories, and SHOW_SEARCH_RECOM_VIEW shows the view used when no
	 * category is followed.
	 */
	private static final int LOAD_DATA = 1;
	private static final int FILL_DATA = 2;
	private static final int SHOW_ACTION = 3;
	private static final int SHOW_SEARCH_RECOM_VIEW = 4;
	private NewUserRecomView mUserRecomView;
	private TabPageIndicatorAdapter mTabAdapter;
	private PlChangeReceiver mPlChangeReceiver;
	private RefreshCatgoryReceiver mRefreshCatgoryReceiver;
	private RecommHandler mHandler;
	/**
	 * One fragment per followed category, in the same order as the adapter's categoryList; the
	 * adapter reads this array directly, so it must be filled before setAdapter.
	 */
	private BaseFragment[] mFragments;
	private LoadStatusView mStatusView;
	/**
	 * Index of the selected tab into both mFragments and categoryList; onPageSelected changes it
	 * and getCurrentCategoryId reads it.
	 */
	private int mCurrentIndex;
	public static String PS_TYPE_SLIDE = "slide";
	public static String PS_TYPE_CLICK = "click";
	/**
	 * Set to "click" or "slide" by onPageScrolled and passed to each fragment when it is resumed.
	 */
	public String pType = PS_TYPE_CLICK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_user_recommend);
		initView();
		setListener();
		setData(false);
		registerReceiver();
	}

	@Override
	protected void onResume() {
		// mFragments stays null until the first fill, so nothing is forwarded before the tabs
		// exist.
		if(mFragments != null && mFragments[mCurrentIndex] != null){
			mFragments[mCurrentIndex].onFragmentResume();
		}
		if(mUserRecomView != null && mUserRecomView.getVisibility() == View.VISIBLE){
			mUserRecomView.onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(mFragments != null && mFragments[mCurrentIndex] != null){
			mFragments[mCurrentIndex].onFragmentPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlChangeReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlChangeReceiver);
		}
		if(mRefreshCatgoryReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshCatgoryReceiver);
		}
	}

	private void initView() {
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageLogo.setImageResource(R.drawable.ic_title_download);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_user_history);
		mTitleBar.mImageLogo.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		setStatusBarColor(R.drawable.bg_home_title);
		initSearchSuggest("");
		// The handler must exist before onCreate calls setData, which posts to it straight away.
		mHandler = new RecommHandler(this);
	}

	private void setListener() {
		mStatusView.setLoadErrorListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mTitleBar.mSearchContentLayout.setOnClickListener(this);
		mTitleBar.mSmallSearchIv.setOnClickListener(this);
		mTitleBar.mImageAction.setOnClickListener(this);
	}

	private void registerReceiver() {
		// 更新订阅
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlChangeReceiver, intentFilter);
		
		//注册分类改变广播
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("flag_refresh_category_data");
		mRefreshCatgoryReceiver = new RefreshCatgoryReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshCatgoryReceiver, intentFilter1);
	}
	
	public void setData(boolean isNeedLoad) {
		// With isNeedLoad false and stored categories present, tabs are built from the stored data
		// at once and the sync runs in the background with no listener, so this method does not
		// rebuild tabs when that sync ends.
		if (isNeedLoad || CommonUtil.isEmpty(DaoManager.getDao(CategoryDao.class).getAll())) {// 如果数据库没有数据必须获取
			// The value 1 is LOAD_DATA, so this path shows the loading status and runs a full
			// category sync first.
			mHandler.sendEmptyMessage(1);
		} else{
			mHandler.sendEmptyMessage(FILL_DATA);
			new SyncCategoryAction(null).doAction();		//后台同步分类数据
		}
	}

	private void setStatusView(int status){
		mStatusView.setStatus(status,getRefer());
	}
	
	private void loadCategoryData(){					//加载分类数据
		// Both outcomes post FILL_DATA, so tabs are built from whatever categories are stored even
		// when the sync fails.
		new SyncCategoryAction(new SyncCategoryAction.OnSyncCateListener() {		//无论成功失败都填充数据
			@Override
			public void onSyncCateSuccess() {
				mHandler.sendEmptyMessage(FILL_DATA);
			}
			@Override
			public void onSyncCateFailed() {
				mHandler.sendEmptyMessage(FILL_DATA);
			}
		}).doAction();
	}
	
	public void fillTabCategory() {
		// A new adapter is made on every fill; the replaced adapter then fails the this !=
		// mTabAdapter check in destroyItem and removes every position, including 0.
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.categoryList = CategoryHelper.getFavCategory();//获取关注的分类
		// With no followed categories the method returns before mFragments or the pager are
		// touched and asks the handler to show the recommendation view.
		if (CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			mHandler.sendEmptyMessage(SHOW_SEARCH_RECOM_VIEW);
			return;
		}
		if(mUserRecomView != null){
			mUserRecomView.setVisibility(View.GONE);
		}
		
		mFragments = new BaseFragment[mTabAdapter.categoryList.size()];				//Fragment数组长度与分类数目一致
		mCurrentIndex = 0;
		// Opens on the second tab when there are at least two categories: with three categories
		// mCurrentIndex becomes 1, with one it stays 0.
		int defaultTab = 1;
		if (defaultTab < mTabAdapter.categoryList.size()) {
			mCurrentIndex = defaultTab;
		}

		for (int i = 0; i < mTabAdapter.categoryList.size(); i++) {					
			Category category = mTabAdapter.categoryList.get(i);
			// Category id "3" gets the subscription fragment, "snap" the snapshot fragment, and
			// every other id the general recommendation fragment.
			if ("3".equals(category.cid)) {
				mFragments[i] = UserAttentionPlFragment.getInstance(getReferSeq());	//订阅频道
			} else if ("snap".equals(category.cid)) {								//视频快照
				mFragments[i] = HomeRecomSnapFragment.getInstance(category);
			} else {
				mFragments[i] = HomeRecomFragment.getInstance(getReferSeq(), category);
			}
		}
		
		ViewPager mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		PageSlidingIndicator mIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mIndicator.setTextSizeId(R.dimen.text_size_mid);

		mViewPager.setAdapter(mTabAdapter);
		mTabAdapter.finishUpdate(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mIndicator.setViewPager(mViewPager);
		// Selects the opening tab without a smooth scroll.
		mIndicator.setCurrentItem(mCurrentIndex, false);
		mIndicator.setOnSelectTabClickListener(this);

		// The opening tab is resumed here with the current pType and category id, choosing the
		// onFragmentResume overload by fragment type.
		if (mFragments[mCurrentIndex] != null) {
			if(mCurrentIndex == 0 && mFragments[mCurrentIndex] instanceof UserAttentionPlFragment){
				((UserAttentionPlFragment)mFragments[mCurrentIndex]).onFragmentResume(pType,getCurrentCategoryId(),getReferSeq());
			}else if(mFragments[mCurrentIndex] instanceof HomeRecomSnapFragment){
				((HomeRecomSnapFragment)mFragments[mCurrentIndex]).onFragmentResume(pType,getCurrentCategoryId(),getReferSeq());
			}else{
				((HomeRecomFragment)mFragments[mCurrentIndex]).onFragmentResume(pType,getCurrentCategoryId(),getReferSeq());
			}
		}
	}

	private void fillData() {
		// When the activity is finishing a toast is shown and no tabs are built.
		if(isFinishing()){
			CommonUtil.showToast(this, "出问题了,请重启app!", Toast.LENGTH_SHORT);
		}else{
			fillTabCategory();				//填充分类数据
		}
	}
	
	/**
	 * Runs only when the followed category list is empty; RefreshCatgoryReceiver uses this view's
	 * visibility to decide whether to reload.
	 */
	private void showUserRecomView(){				//没有关注分类时显示推荐页面
		mUserRecomView = (NewUserRecomView) findViewById(R.id.v_user_recom);
		mUserRecomView.showView();
		mUserRecomView.initData(false, true);
		mUserRecomView.initRecomTopic();
	}

	/**
	 * Returns "" instead of null when there is no adapter, no categories or an index out of range;
	 * with two categories and mCurrentIndex 2 the result is "".
	 */
	public String getCurrentCategoryId() {
		if (mTabAdapter == null || CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			return "";
		}
		if (mCurrentIndex < 0 || mCurrentIndex >= mTabAdapter.categoryList.size()) {
			return "";
		}
		return mTabAdapter.categoryList.get(mCurrentIndex).cid;
	}
	
	/**
	 * Same range checks as getCurrentCategoryId, but returns null instead of "" when no category
	 * can be picked.
	 */
	public Category getCurrentCategory() {
		if (mTabAdapter == null || CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			return null;
		}
		if (mCurrentIndex < 0 || mCurrentIndex >= mTabAdapter.categoryList.size()) {
			return null;
		}
		return mTabAdapter.categoryList.get(mCurrentIndex);
	}

	public void initSearchSuggest(String word) {
		mTitleBar.setRecomSearchText(StringUtil.isNull(word) ? "" : word);
		// Requires the activity to be hosted by MainTabActivity, since getParent() is cast to it;
		// the search box is hidden when that parent reports isVerifyOpen.
		if (((MainTabActivity)getParent()).isVerifyOpen()) {
			mTitleBar.mSearchContentLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onError() {
		mHandler.sendEmptyMessage(LOAD_DATA);	//重新加载分类数据
	}

	@Override
	public void onEmptyError() {
		mHandler.sendEmptyMessage(LOAD_DATA);	//重新加载分类数据
	}

	/**
	 * Messages are dropped when getOwner() gives null or the activity is finishing, so a late sync
	 * callback never builds tabs on a closed screen.
	 */
	private static class RecommHandler extends WeakHandler<UserRecommendActivity> {

		public RecommHandler(UserRecommendActivity t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			UserRecommendActivity activity = getOwner();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
					case LOAD_DATA:
						activity.setStatusView(0);
						activity.loadCategoryData();			//加载分类数据
						break;
					case FILL_DATA:
						activity.setStatusView(3);
						activity.fillData();
						break;
					case SHOW_SEARCH_RECOM_VIEW:
						activity.showUserRecomView();
					break;
				}
			}
		}
	}
	
	/**
	 * Takes its fragments from the outer mFragments and its titles from categoryList, so both must
	 * have the same length and order.
	 */
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		private List<Category> categoryList;
		
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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
			return null;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pager never removes the fragment at position 0, so it stays in place while other
			// tabs are paged. An adapter that a refill replaced removes them all.
			if (position != 0 || this != mTabAdapter) {
				super.destroyItem(container, position, object);
			}
		}
	
	}
	
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Counts as a click only when the scroll reports the current page with zero offset;
			// any other report, such as a drag in progress, marks the change as a slide.
			if(position == mCurrentIndex && positionOffset == 0.0f && positionOffsetPixels == 0){
				pType = PS_TYPE_CLICK;
			}else{
				pType = PS_TYPE_SLIDE;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Before switching, both neighbours of the new page and the old current page are
			// paused; going from tab 1 to 2 out of four pauses tabs 1 and 3, then tab 1 again
			// through mCurrentIndex.
			if(position - 1 >= 0 && mCurrentIndex != position){
				mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mFragments.length && mCurrentIndex != position){
				mFragments[position + 1].onFragmentPause();
			}
			if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length) {
				mFragments[mCurrentIndex].onFragmentPause();
			}
			// The index is updated before the resume so getCurrentCategoryId returns the new tab's
			// category.
			mCurrentIndex = position;
			
			if(mFragments[position] instanceof HomeRecomFragment){
				((HomeRecomFragment)mFragments[position]).onFragmentResume(pType, getCurrentCategoryId(),getReferSeq());
			} else if(mFragments[position] instanceof UserAttentionPlFragment){
				((UserAttentionPlFragment)mFragments[position]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}else{
				if(mFragments[mCurrentIndex] instanceof HomeRecomSnapFragment){
					((HomeRecomSnapFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(),getReferSeq());
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mImageLogo){
			MyDownloadActivity.invoke(this,getRefer());						//跳转下载
		}else if(v == mTitleBar.mSearchContentLayout){
			SearchActivity.invoke(this, mTitleBar.mSearchContentTv.getText().toString(), getRefer());
		}else if(v == mTitleBar.mSmallSearchIv){	//如果文字为空，跳转到searchActivity，否则直接搜索
			// Empty search text opens the search page; otherwise the text is searched directly.
			if(StringUtil.isNull(mTitleBar.mSearchContentTv.getText().toString())){
				SearchActivity.invoke(this, "", getRefer());
			}else{
				SearchResultActivity.invoke(this, mTitleBar.mSearchContentTv.getText().toString(), getRefer(), 15);
			}
		}else if(v == mTitleBar.mImageAction){
			MyHistoryActivity.invoke(this, getRefer());						//跳转到我的播放历史
		}
	}

	@Override
	public void onTabChange() {
	
	}

	@Override
	public void onTabRefreshView() {
		// When a refill left fewer tabs than the old index, the index is reset to 0 first: with
		// index 2 and two fragments, tab 0 is refreshed.
		if(!canTabRefresh()){
			return;
		}
		if (mFragments != null && mCurrentIndex >= mFragments.length) {
			mCurrentIndex = 0;
		}
		if(mFragments != null && mFragments[mCurrentIndex] != null){
			mFragments[mCurrentIndex].refreshData();
		}
	}
	
	@Override
	public void selectedTabClick() {
		onTabRefreshView();
	}

	public int getCurrentIndex(){
		return mCurrentIndex;
	}

	@Override
	public String getRefer() {
		return "phome";
	}
	
	/**
	 * 订阅频道改变广播
	 */
	private class PlChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			if ("action_pl_attention_change".equals(intent.getAction())) {
				// Only the first tab is refreshed, and only when it holds the subscription
				// fragment, the only one placed for category id "3".
				if(mFragments != null && mFragments[0] != null && mFragments[0] instanceof UserAttentionPlFragment){
					mFragments[0].refreshData();
				}
			}
		}
	}
	
	
	//分类改变的广播接收器
	private class RefreshCatgoryReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isFinishing()){
				return;
			}
			//重新加载数据
			if(mUserRecomView != null && mUserRecomView.getVisibility() == View.VISIBLE){
				setData(true);	
			}
		}
	}

	/**
	 * The caller must pass an index inside mFragments; the array is not range-checked here.
	 */
	public void refreshTabByPosititon(int tab) {
		if(mFragments[tab] != null){
			mFragments[tab].refreshData();
		}
	}

	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser,UserInfo newUser) {
		// A forced sync rebuilds the tabs from the new account's followed categories.
		mCurrentIndex = 0;
		setData(true);									//切换账户的时候加载数据
	}
}
