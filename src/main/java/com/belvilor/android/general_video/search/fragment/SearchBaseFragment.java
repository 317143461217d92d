/*
 * Shared base for search result tabs hosted in SearchResultActivity: subclasses build the view in
 * initView and run requests in loadPage, while every request passes through requestData with a
 * type code. Type 1 is used on first creation, pull refresh, new searches and retries, type 2 by
 * onMore, and type 3 after a filter tap. The fragment wires pull-down, load-error and
 * recommended-key callbacks to itself and builds a category row and an order row whose taps set
 * categoryId or order before reloading. It logs analytics events tagged by mSearchTab, and on an
 * empty result it can submit keyword feedback, deduplicated per tab group through stored prefs and
 * guarded by isFeedBackSending.
 */
package com.belvilor.android.general_video.search.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.SearchContent;
import com.belvilor.android.general_video.feedback.FeedbackTask;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.SearchHeaderView;
import com.belvilor.android.general_video.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.general_video.ui.fragments.BaseAdFragment;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;
import com.belvilor.android.general_video.utils.AppAdGetListener;

import java.util.List;

public abstract class SearchBaseFragment extends BaseAdFragment implements ScrollOverListView.OnPullDownListener,LoadStatusView.OnLoadErrorListener,SearchRecommonKeyView.OnRecommonKeyClickListener,AppAdGetListener{

	protected SearchResultActivity activity;
	protected QuickReturnListView listView;
	protected HomeAdapter adapter;
	protected LoadStatusView loadStatusView;
	protected SearchRecommonKeyView recommendKeyView;
	/**
	 * Request type re-sent by onError, and by onEmptyError on tab 4; it starts at 2 and is not
	 * changed in this class.
	 */
	protected int loadType = 2;
	protected SearchContent searchResult;
	public boolean isNewSearch;
	public boolean isFeedBackSending;
	/**
	 * Tab code that picks the analytics type string, the feedback pref key and the feedback type;
	 * 5 by default.
	 */
	public int mSearchTab = 5; 
	/** 结果分类(cid)和排序(order)两行筛选, 选中后按 3 重新加载 */
	protected SearchHeaderView headerView;
	/**
	 * Order filter row, inserted directly after headerView by initHeader.
	 */
	protected SearchHeaderView pageLoader;
	protected String categoryId;
	protected String order;
	/**
	 * Set true by every requestData call and not cleared in this class; only type 2 requests are
	 * skipped while it is true.
	 */
	protected boolean isLoading;
	
	public void setNewSearchTag(boolean isNewSearch){
		this.isNewSearch = isNewSearch;
	}
	
	public String getSearchRefer() {
		return getPageTag();
	}

	public abstract String getPageTag();

	protected abstract void loadPage(int type);
	
	@Override
	public void onAttach(Activity activity) {
		// Cast before super so activity is set early; a host other than SearchResultActivity
		// throws ClassCastException.
		this.activity = (SearchResultActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRootView outlives the view, so init, listeners and the first load run once. A later
		// call detaches the cached root from its old parent, because a view can have only one
		// parent and returning it still attached would throw.
		if(mRootView == null){
			initView(inflater);
			setListeners();
			requestData(1);
		}
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void setListeners(){
		listView.setOnPullDownListener(this);
		loadStatusView.setLoadErrorListener(this);
		if (recommendKeyView != null) {
			recommendKeyView.setOnRecommonKeyClickListener(this);
		}
	}
	
	@Override
	public void refreshData(){
		if(mRootView != null){
			// Reloads only after setNewSearchTag(true); the adapter is emptied first so old
			// results are not shown while the request runs.
			if(isNewSearch){
				if(adapter != null){
					adapter.clean();
					adapter.notifyDataSetChanged();
				}
				requestData(1);
			}
		}
	}
	
	protected abstract void initView(LayoutInflater inflater);

	/** 加载更多(2)在上一次请求回来之前不再发 */
	public void requestData(int reqType) {
		// Types 1 and 3 skip this check, so a refresh or a filter change always issues a request.
		if (reqType == 2 && isLoading) {
			return;
		}
		isLoading = true;
		loadPage(reqType);
	}

	/** 筛选行放在结果列表之上 */
	protected void initHeader() {
		// headerView must already sit in a ViewGroup; the order row goes in at the index right
		// after it so the two filter rows stack.
		pageLoader = new SearchHeaderView(activity);
		pageLoader.hide();
		ViewGroup parent = (ViewGroup) headerView.getParent();
		parent.addView(pageLoader, parent.indexOfChild(headerView) + 1);
	}

	/** 结果所属分类(全部 + 每个分类)和排序(综合/最新/最热), 没有分类时都不显示 */
	protected void showFilterTopics(List<Topic> topics) {
		// Both rows are reset first so repeated results don't duplicate filters; with empty topics
		// nothing is added back.
		headerView.reset();
		pageLoader.reset();
		if (CommonUtil.isEmpty(topics)) {
			return;
		}
		// The all entry and the default order carry a null value, so tapping them sets categoryId
		// or order back to null.
		addFilter(headerView, "全部", null, true);
		for (Topic topic : topics) {
			addFilter(headerView, topic.name, topic.cid, true);
		}
		addFilter(pageLoader, "综合", null, false);
		addFilter(pageLoader, "最新", "new", false);
		addFilter(pageLoader, "最热", "hot", false);
		headerView.setVisibility(View.VISIBLE);
		pageLoader.setVisibility(View.VISIBLE);
	}

	private void addFilter(final SearchHeaderView row, String name, final String value, final boolean isCategory) {
		TextView tv = new TextView(activity);
		tv.setText(name);
		int pad = activity.getResources().getDimensionPixelSize(R.dimen.padding5);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{getResources().getColor(R.color.orange_light), getResources().getColor(R.color.text_color_third_main)}));
		// The first view added to a row starts selected, so all and the default order are
		// highlighted after each showFilterTopics; the color list shows orange_light when selected
		// and text_color_third_main otherwise.
		tv.setSelected(row.getChildCount() == 0);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single selection: every child except the tapped one is deselected, and the row's
				// field is updated before the type 3 reload so loadPage reads the new categoryId
				// or order.
				for (int i = 0; i < row.getChildCount(); i++) {
					row.getChildAt(i).setSelected(row.getChildAt(i) == v);
				}
				if (isCategory) {
					categoryId = value;
				} else {
					order = value;
				}
				requestData(3);
			}
		});
		row.addView(tv);
	}

	/** 纠错词: 显示在推荐词里, 点一个在本页重新搜索 */
	protected void showCorrects(List<String> corrects) {
		recommendKeyView.setVisibility(View.VISIBLE);
		loadRecommonKey(corrects);
	}
	
	@Override
	public void onRefresh() {
		if(activity != null){
			// Source type 5 is stored on the activity before reloading; sendSearchEvent later
			// reports it as pos.
			activity.setSourceType(5);
		}
		requestData(1);
	}


	@Override
	public void onMore() {
		// Loads more only when rows exist and the last response's last_pos is not -1, which is
		// taken to mean there is no further page.
		if(adapter != null && adapter.getCount() > 0 && searchResult != null && searchResult.last_pos != -1){
			listView.setShowFooter();
			requestData(2);
		}
	}
	
	@Override
	public void onError() {
		requestData(loadType);
	}

	@Override
	public void onEmptyError() {
		// On tab 4 an empty result just retries with loadType; every other tab submits keyword
		// feedback instead.
		if (mSearchTab == 4) {
			requestData(loadType);
		} else {
			feedBackTopic();
		}
	}

	@Override
	public void onKeyClick(String key) {
		if(activity != null && !activity.isFinishing()){
			// Starts a new search in the host with the tapped key and code 6, skipped once the
			// activity is finishing.
			activity.handlerSearch(key, 6);
		}
		
	}
	
	public void sendSearchEvent(){
		if(activity != null){
			Analytics.getInstance().event("search", 
					"kw:"+ activity.getKeyWord(), 
					"rseq:"+ activity.getReferSeq(), 
					"refer:"+ (getSearchRefer()), 
					"pos:"+ activity.getSourceType(),
					"type:"+ getSearchEventType(),
					"kwpos:"+activity.getKwPos());
			// initKwPos is called only after the event has read getKwPos.
			activity.initKwPos();
		}
		
	}
	
	public void sendSearchResultEvent(){
		if(activity != null){
			// The result count r is the size of searchResult.sr, or 0 when sr is null;
			// searchResult must already be set.
			Analytics.getInstance().event("sr", 
					"k:"+ activity.getKeyWord(), 
					"rseq:"+ activity.getReferSeq(), 
					"refer:"+ (getSearchRefer()), 
					"r:"+ (searchResult.sr != null ? searchResult.sr.size() : 0), 
					"type:"+ getSearchEventType());
		}
	}
	
	private String getSearchEventType(){
	    // Tab 0 and any unmatched tab, for example 3, both map to all.
	    return mSearchTab == 1 ? "v" :
	    	mSearchTab == 5 ? "qudian" :
	    		mSearchTab == 4 ? "p" :
	    			mSearchTab == 6 ? "material" :
	    				mSearchTab == 0 ? "all" :
	    	mSearchTab == 2 ? "pl" :
	    		"all";
	}
	
	public void feedBackTopic(){
		// Needs a non-empty keyword. Tab 1 checks key_video, tab 5 checks key_qudian and all other
		// tabs check key_playlist; if the same keyword is already stored there, or a send is in
		// progress, only a toast is shown. Otherwise the keyword is stored before sending, so a
		// second empty-result tap for the same keyword on tab 5 only shows a toast.
		if (activity != null && !StringUtil.isNull( activity.getKeyWord())) {
			if (mSearchTab == 1) {
				String key = PrefsUtil.getCommonStringPrefs("key_video", "");
				if (!StringUtil.isNull(key) && key.equals( activity.getKeyWord())) {
					CommonUtil.showToast(activity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(activity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_video", activity.getKeyWord());
				}
			} else if (mSearchTab == 5) {
				String key = PrefsUtil.getCommonStringPrefs("key_qudian", "");
				if (!StringUtil.isNull(key) && key.equals( activity.getKeyWord())) {
					CommonUtil.showToast(activity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(activity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_qudian", activity.getKeyWord());
				}
			} else {
				String key = PrefsUtil.getCommonStringPrefs("key_playlist", "");
				if (!StringUtil.isNull(key) && key.equals( activity.getKeyWord())) {
					CommonUtil.showToast(activity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
					return;
				} else if(isFeedBackSending){
					CommonUtil.showToast(activity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
					return;
				} else {
					PrefsUtil.saveCommonStringPrefs("key_playlist", activity.getKeyWord());
				}
			}
			// The flag is set before the task starts and cleared only in the completion callback,
			// which blocks overlapping sends.
			isFeedBackSending = true;
			Feedback feedback = new Feedback();
			feedback.info =  activity.getKeyWord();
			// Feedback type is 5 for tab 5 and 3 for every other tab; the record is saved through
			// the DAO before the task runs.
			feedback.feedbackType = mSearchTab == 5 ? 5 : 3;
			feedback.pageSource = getSearchRefer();
			DaoManager.getDao(FeedbackDao.class).save(feedback);
			FeedbackTask feedbackTask = FeedbackTask.getInstance();
			// This fragment's listener is set on the shared FeedbackTask instance before execute,
			// so completion clears isFeedBackSending here.
			feedbackTask.setOnFeedBackListener(new FeedbackTask.OnFeedBackListener() {
				@Override
				public void feedBackCompletion() {
					isFeedBackSending = false;
				}
			});
			feedbackTask.execute();
			CommonUtil.showToast(activity, "多谢您的反馈!", Toast.LENGTH_SHORT);
		}
	}
	
	protected void loadRecommonKey(List<String> mRecommonList) {
		// Does nothing when the layout has no recommendKeyView.
		if (recommendKeyView != null) {
			recommendKeyView.loadSearchKeyData(mRecommonList);
		}
	}
}
