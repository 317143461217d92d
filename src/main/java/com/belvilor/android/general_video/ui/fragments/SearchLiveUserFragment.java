/*
 * Shows user-type search results for the activity's keyword, fetched 10 at a time from the search
 * API. SearchBaseFragment calls loadPage with a load type, and each call creates a
 * LiveUserSearchTask that stores the type in the shared loadType field. The task's onPreExecute,
 * generalUrl, onSuccess and onError then read and write shared fields such as searchResult,
 * categoryId and adapter. Type 1 starts a fresh search at position 0, type 2 continues from the
 * previous response's last_pos, and type 3 reloads with the category filter. Every response passes
 * through resetLoadState before rows or an empty state are shown.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.SearchContent;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.SearchHeaderView;
import com.belvilor.android.general_video.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.search.fragment.SearchBaseFragment;
import com.android.volley.VolleyError;

public class SearchLiveUserFragment extends SearchBaseFragment {

	/**
	 * Read from the arguments in onCreate and replaced by the activity's value on each resume; it
	 * is only used in the page-start analytics event.
	 */
	private long referSeq;

	/**
	 * Stores referSeq under "rseq" so onCreate can read it back; onCreate reads getArguments()
	 * without a check, so create this fragment through this method.
	 */
	public static SearchLiveUserFragment newInstance(long referSeq) {
		SearchLiveUserFragment f = new SearchLiveUserFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("rseq", referSeq);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		referSeq = getArguments().getLong("rseq");
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (activity != null) {
			referSeq = activity.getReferSeq();
		}
		refreshData();
		// searchSource is reported once and cleared on the next line, so a later resume reports an
		// empty source unless something sets it again.
		Analytics.getInstance().onPageStart(new String[]{"refer:" + getPageTag(), "rseq:" + referSeq, "source:" + (WaquApplication.getInstance().searchSource == null ? "" : WaquApplication.getInstance().searchSource)});
		WaquApplication.getInstance().searchSource = null;
	}

	@Override
	public String getPageTag() {
		return "psresult_p";
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mRootView = inflater.inflate(R.layout.layer_search_result_video, null);
		loadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		listView = (QuickReturnListView) mRootView.findViewById(R.id.v_search_list);
		recommendKeyView = (SearchRecommonKeyView) mRootView.findViewById(R.id.search_key_view);
		adapter = new HomeAdapter(activity, getPageTag(), this);
		headerView = (SearchHeaderView) mRootView.findViewById(R.id.fth_view);
		initHeader();
		// The header is hidden both by visibility and by hide(), and pageLoader is hidden too, so
		// this page shows no filter header.
		headerView.setVisibility(View.GONE);
		pageLoader.hide();
		headerView.hide();

		listView.setShowHeader();
		listView.setAdapter(adapter);

		adapter.setReferCid(getPageTag());
	}

	@Override
	protected void loadPage(int type) {
		// The constructor writes the fragment-wide loadType, so every callback reads the type of
		// the most recently created task.
		new LiveUserSearchTask(type).start(SearchContent.class);
	}

	/**
	 * Runs first on both the success and error paths, after searchResult has been set. It ends the
	 * refresh and load-more indicators and clears isLoading. For types 1 and 3 it sets status 3
	 * and empties the adapter so the new response replaces old rows. It also logs the result count
	 * for fresh searches and saves any returned topics.
	 */
	private void resetLoadState() {
		isLoading = false;
		listView.refreshComplete();
		listView.loadMoreComplete();
		if (loadType == 1 || loadType == 3) {
			loadStatusView.setStatus(3, getPageTag());
			if (adapter != null) {
				adapter.clean();
				adapter.notifyDataSetChanged();
			}
		}

		if (searchResult != null && loadType == 1) {
			// r is 0 when the response has no sr list.
			Analytics.getInstance().event("sr", new String[]{"k:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "r:" + (searchResult.sr == null ? 0 : searchResult.sr.size()), "type:p"});
		}

		if (searchResult != null && !CommonUtil.isEmpty(searchResult.topics)) {
			Keeper.saveTopic(searchResult.topics, false);
		}
	}
	
	private void showNoResultFeedback(){
		// 提示用户纠错
		if(activity != null && loadStatusView != null && loadStatusView.status == 1) {
			loadStatusView.setLoadStatusTv(String.format(activity
					.getString(R.string.has_no_search_result_feedback), activity.getKeyword(), "\u8da3\u5355"), "\u63d0\u4ea4");
			if (searchResult != null && !CommonUtil.isEmpty(searchResult.corrects)) {
				showCorrects(searchResult.corrects);
			}
		}
	}

	final class LiveUserSearchTask extends GsonRequestWrapper {

		public LiveUserSearchTask(int type) {
			loadType = type;
		}

		@Override
		protected void onPreExecute() {
			// Only a fresh search hides recommendations, logs the search, empties the list, sets
			// status 0 and drops the category. Types 2 and 3 keep the current rows until the
			// response arrives.
			if (loadType == 1) {
				recommendKeyView.setVisibility(View.GONE);
				Analytics.getInstance().event("search", new String[]{"kw:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "pos:" + activity.getSearchPosition(), "type:p"});
				listView.setHideFooter();
				adapter.clean();
				adapter.notifyDataSetChanged();
				loadStatusView.setStatus(0, getPageTag());
				categoryId = null;
			}
		}

		@Override
		protected String generalUrl() {
			// Example: type 1 yields size=10, q=keyword, type=user, start=0. Type 2 after a
			// response with last_pos 20 adds start=20, plus cid if a category is set. Type 3 sends
			// no start, only cid.
			ParamBuilder builder = new ParamBuilder();
			builder.append("size", 10);
			builder.append("q", activity.getKeyword());
			builder.append("type", "user");
			if (loadType == 1) {
				builder.append("start", 0);
			} else {
				// After a failed fresh search searchResult is null, so a type 2 request carries no
				// start.
				if (loadType == 2 && searchResult != null) {
					builder.append("start", searchResult.last_pos);
				}
				if (!TextUtils.isEmpty(categoryId)) {
					builder.append("cid", categoryId);
				}
			}
			return WaquAPI.parseGetUrl(builder.getParamList(), WaquAPI.getInstance().SEARCH);
		}

		@Override
		protected void onSuccess(Object response) {
			handleResult((SearchContent) response);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// An auth failure is handled like any other error, with no VolleyError.
			onError(errorCode, null);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// A failed type 2 keeps the previous searchResult, so the next load-more can still
			// continue from its last_pos.
			if (loadType == 1 || loadType == 3) {
				searchResult = null;
			}
			resetLoadState();
			if (loadType == 1) {
				// Only a fresh search shows error status 4; a failed load-more only loses its
				// footer.
				loadStatusView.setStatus(4, getPageTag());
			}
			listView.setHideFooter();
		}

		protected void handleResult(SearchContent result) {
			// Assigned before resetLoadState so that the analytics and topic saving there see this
			// response.
			searchResult = result;
			resetLoadState();

			if (searchResult != null && !CommonUtil.isEmpty(searchResult.sr)) {
				recommendKeyView.setVisibility(View.GONE);
				if (loadType == 1) {
					showFilterTopics(searchResult.getFilterTopicList());
				}
				adapter.setQuery(activity.getKeyword());
				if (loadType == 1) {
					// A fresh search replaces the list; types 2 and 3 append to it, and type 3 has
					// already been emptied by resetLoadState.
					adapter.setList(searchResult.sr);
				} else {
					adapter.addAll(searchResult.sr);
				}
				adapter.notifyDataSetChanged();
				// Example: 10 rows with last_pos 20 show the load-more footer; 7 rows, or a
				// last_pos of -1, hide it.
				if (searchResult.last_pos != -1 && searchResult.sr.size() >= 10) { // 尝试判断是否是最后一页数据，假定一页如果无数据返回10条。
					listView.setShowFooter();
				} else {
					listView.setHideFooter();
				}
			} else {
				if (loadType == 1) {
					// An empty fresh search shows status 2 when offline and status 1 otherwise.
					loadStatusView.setStatus(!NetworkUtil.isConnected(activity) ? 2 : 1, getPageTag());
				}
				listView.setHideFooter();
			}
		}

	}

}
