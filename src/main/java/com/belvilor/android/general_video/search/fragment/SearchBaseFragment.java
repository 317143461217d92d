package com.belvilor.android.general_video.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.feedback.FeedbackTask;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.general_video.ui.fragments.BaseAdFragment;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;
import com.belvilor.android.general_video.utils.AppAdGetListener;

import java.util.List;

/**
 * Shared behaviour for the search result tabs. Subclasses build the views, supply the refer string
 * and perform the requests.
 */
public abstract class SearchBaseFragment extends BaseAdFragment implements ScrollOverListView.OnPullDownListener,LoadStatusView.OnLoadErrorListener,SearchRecommonKeyView.OnRecommonKeyClickListener,AppAdGetListener{

	protected SearchResultActivity mActivity;
	protected QuickReturnListView mListView;
	protected HomeAdapter mAdapter;
	protected LoadStatusView mLoadStatusView;
	protected SearchRecommonKeyView mSearchKeyView;
	protected int mRequestType = 2;
	protected CardContent mSearchContent;
	public boolean isNewSearch;
	public boolean isFeedBackSending;
	public int mSearchTab = 5; 
	
	public void setNewSearchTag(boolean isNewSearch){
		this.isNewSearch = isNewSearch;
	}
	
	public abstract String getSearchRefer();
	
	@Override
	public void onAttach(Activity activity) {
		// Cast before super so mActivity is set early; a host other than SearchResultActivity
		// throws ClassCastException.
		mActivity = (SearchResultActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so building it and the first request
		// happen only once.
		if(mRootView == null){
			initView(inflater);
			setListeners();
			requestData(1);
		}
		// A view can have only one parent, so detach it from the old container before returning it
		// again.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void setListeners(){
		mListView.setOnPullDownListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		if (mSearchKeyView != null) {
			mSearchKeyView.setOnRecommonKeyClickListener(this);
		}
	}
	
	@Override
	public void refreshData(){
		if(mRootView != null){
			// Only a new search reloads; old results are cleared first so they are not shown while
			// the request runs.
			if(isNewSearch){
				if(mAdapter != null){
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
				}
				requestData(1);
			}
		}
	}
	
	protected abstract void initView(LayoutInflater inflater);
	public abstract void requestData(int reqType);
	
	@Override
	public void onRefresh() {
		if(mActivity != null){
			// Source type 5 is set before reloading, so the pos field of the next search event
			// reflects a pull refresh.
			mActivity.setSourceType(5);
		}
		requestData(1);
	}


	@Override
	public void onMore() {
		// Paging needs loaded content, and a last_pos of -1 stops further requests.
		if(mAdapter != null && mAdapter.getCount() > 0 && mSearchContent != null && mSearchContent.last_pos != -1){
			mListView.setShowFooter();
			requestData(2);
		}
	}
	
	@Override
	public void onError() {
		// Retries with the last request type, which starts at 2.
		requestData(mRequestType);
	}

	@Override
	public void onEmptyError() {
		// An empty result retries on tab 4; every other tab offers feedback instead.
		if (mSearchTab == 4) {
			requestData(mRequestType);
		} else {
			feedBackTopic();
		}
	}

	@Override
	public void onKeyClick(String key) {
		if(mActivity != null && !mActivity.isFinishing()){
			mActivity.handlerSearch(key, 6);
		}
		
	}
	
	public void sendSearchEvent(){
		if(mActivity != null){
			Analytics.getInstance().event("search", 
					"kw:"+ mActivity.getKeyWord(), 
					"rseq:"+ mActivity.getReferSeq(), 
					"refer:"+ (getSearchRefer()), 
					"pos:"+ mActivity.getSourceType(),
					"type:"+ getSearchEventType(),
					"kwpos:"+mActivity.getKwPos());
			// Reset after logging so a keyword position is reported with one event only.
			mActivity.initKwPos();
		}
		
	}
	
	public void sendSearchResultEvent(){
		if(mActivity != null){
			Analytics.getInstance().event("sr", 
					"k:"+ mActivity.getKeyWord(), 
					"rseq:"+ mActivity.getReferSeq(), 
					"refer:"+ (getSearchRefer()), 
					"r:"+ (mSearchContent.cards != null ? mSearchContent.cards.size() : 0), 
					"type:"+ getSearchEventType());
		}
	}
	
	/**
	 * Tab 0 and any unlisted tab report as "all".
	 */
	private String getSearchEventType(){
	    return mSearchTab == 1 ? "v" :
	    	mSearchTab == 5 ? "qudian" :
	    		mSearchTab == 4 ? "p" :
	    			mSearchTab == 6 ? "material" :
	    				mSearchTab == 0 ? "all" :
	    	mSearchTab == 2 ? "pl" :
	    		"all";
	}
	
	/**
	 * Each keyword is sent once per group: tab 1, tab 5, or all other tabs share one stored key.
	 * The keyword is stored before sending, so a repeat is refused even while a send is in flight.
	 */
	public void feedBackTopic(){
		if (mActivity != null && !StringUtil.isNull( mActivity.getKeyWord())) {
			if (mSearchTab == 1) {
				String key = PrefsUtil.getCommonStringPrefs("key_video", "");
				if (!StringUtil.isNull(key) && key.equals( mActivity.getKeyWord())) {
					CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_video", mActivity.getKeyWord());
				}
			} else if (mSearchTab == 5) {
				String key = PrefsUtil.getCommonStringPrefs("key_qudian", "");
				if (!StringUtil.isNull(key) && key.equals( mActivity.getKeyWord())) {
					CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_qudian", mActivity.getKeyWord());
				}
			} else {
				String key = PrefsUtil.getCommonStringPrefs("key_playlist", "");
				if (!StringUtil.isNull(key) && key.equals( mActivity.getKeyWord())) {
					CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_playlist", mActivity.getKeyWord());
				}
			}
			// Cleared only by the completion callback; until then further submissions are refused.
			isFeedBackSending = true;
			Feedback feedback = new Feedback();
			feedback.info =  mActivity.getKeyWord();
			// Tab 5 uses feedback type 5; all other tabs use 3.
			feedback.feedbackType = mSearchTab == 5 ? 5 : 3;
			feedback.pageSource = getSearchRefer();
			// The record is saved locally before the task executes.
			DaoManager.getDao(FeedbackDao.class).save(feedback);
			FeedbackTask feedbackTask = FeedbackTask.getInstance();
			feedbackTask.setOnFeedBackListener(new FeedbackTask.OnFeedBackListener() {
				@Override
				public void feedBackCompletion() {
					isFeedBackSending = false;
				}
			});
			feedbackTask.execute();
			CommonUtil.showToast(mActivity, "多谢您的反馈!", Toast.LENGTH_SHORT);
		}
	}
	
	protected void loadRecommonKey(List<String> mRecommonList) {
		if (mSearchKeyView != null) {
			mSearchKeyView.loadSearchKeyData(mRecommonList);
		}
	}
}
