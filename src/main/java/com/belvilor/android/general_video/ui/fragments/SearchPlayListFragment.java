/*
 * Shows search results of type "qz" for the activity's keyword, 10 per request, with an order and
 * an optional category filter, and with ads mixed in by AppAdUtil. SearchBaseFragment calls
 * loadPage with a load type, and each call creates a PlayListSearchTask that stores the type in
 * the shared loadType field. The task's callbacks then work on shared fields: searchResult,
 * categoryId, order, adapter and mBaiduAdMap. Type 1 is a fresh search that resets the header and
 * filters, type 3 restarts at position 0 under the chosen category, and type 2 appends the next
 * page from last_pos. Each response runs through resetLoadState before rows or an empty state are
 * shown.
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
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.android.volley.VolleyError;

public class SearchPlayListFragment extends SearchBaseFragment {

	/**
	 * Read from the arguments in onCreate and replaced by the activity's value on each resume; it
	 * only feeds the page-start analytics event.
	 */
	private long referSeq;

	/**
	 * Stores referSeq under "rseq" for onCreate, which reads getArguments() without a check, so
	 * create the fragment through this method.
	 */
	public static SearchPlayListFragment newInstance(long referSeq) {
		SearchPlayListFragment f = new SearchPlayListFragment();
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
		// empty source unless it is set again.
		Analytics.getInstance().onPageStart(new String[]{"refer:" + getPageTag(), "rseq:" + referSeq, "source:" + (WaquApplication.getInstance().searchSource == null ? "" : WaquApplication.getInstance().searchSource)});
		WaquApplication.getInstance().searchSource = null;
	}

	@Override
	public String getPageTag() {
		return "psresult_pl";
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mRootView = inflater.inflate(R.layout.layer_search_result_video, null);
		loadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		listView = (QuickReturnListView) mRootView.findViewById(R.id.v_search_list);
		recommendKeyView = (SearchRecommonKeyView) mRootView.findViewById(R.id.search_key_view);
		adapter = new HomeAdapter(activity, getPageTag(), this);
		headerView = (SearchHeaderView) mRootView.findViewById(R.id.fth_view);
		// The header and pageLoader stay visible here, because category and order choices drive
		// type 3 reloads.
		initHeader();

		listView.setShowHeader();
		listView.setAdapter(adapter);

		adapter.setReferCid(getPageTag());
	}

	@Override
	protected void loadPage(int type) {
		// The constructor writes the fragment-wide loadType, so the callbacks read the type of the
		// most recently created task.
		new PlayListSearchTask(type).start(SearchContent.class);
	}

	/**
	 * Shared first step of the success and error paths, run after searchResult is set. It clears
	 * isLoading and ends both list indicators. For types 1 and 3 it sets status 3 and empties the
	 * adapter, and it logs the result count for type 1. Any returned topics are saved through
	 * Keeper.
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
			Analytics.getInstance().event("sr", new String[]{"k:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "r:" + (searchResult.sr == null ? 0 : searchResult.sr.size()), "type:pl"});
		}

		if (searchResult != null && !CommonUtil.isEmpty(searchResult.topics)) {
			Keeper.saveTopic(searchResult.topics, false);
		}
	}
	
	/**
	 * Called only for an empty fresh search, after setStatus. Because it checks for status 1, the
	 * offline status 2 keeps its own text. Otherwise it shows the no-result feedback text built
	 * with the keyword, and any corrections the response carries.
	 */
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

	final class PlayListSearchTask extends GsonRequestWrapper {

		public PlayListSearchTask(int type) {
			loadType = type;
		}

		@Override
		protected void onPreExecute() {
			// Types 1 and 3 both clear the list, footer and status. Only type 1 also drops
			// categoryId and order and resets pageLoader and headerView, so a type 3 reload keeps the chosen
			// category.
			if (loadType == 1
					|| loadType == 3) {
				recommendKeyView.setVisibility(View.GONE);
				Analytics.getInstance().event("search", new String[]{"kw:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "pos:" + activity.getSearchPosition(), "type:pl"});
				listView.setHideFooter();
				adapter.clean();
				adapter.notifyDataSetChanged();
				loadStatusView.setStatus(0, getPageTag());
			}
			if (loadType == 1) {
				categoryId = null;
				order = null;
				pageLoader.reset();
				headerView.reset();
			}
		}

		@Override
		protected String generalUrl() {
			// Example: type 3 with categoryId "5" sends size=10, q, type=qz, order, start=0 and
			// cid=5. Type 2 sends start set to the previous last_pos, plus cid. Type 1 sends
			// start=0 and no cid, since onPreExecute has just dropped the category.
			ParamBuilder builder = new ParamBuilder();
			builder.append("size", 10);
			builder.append("q", activity.getKeyword());
			builder.append("type", "qz");
			builder.append("order", order);
			if (loadType == 1) {
				builder.append("start", 0);
			} else if (loadType == 3) {
				builder.append("start", 0);
				if (!TextUtils.isEmpty(categoryId)) {
					builder.append("cid", categoryId);
				}
			} else {
				// If a failed fresh search left searchResult null, a type 2 request goes out
				// without start.
				if (loadType == 2 && searchResult != null) {
					builder.append("start", searchResult.last_pos);
				}
				if (!TextUtils.isEmpty(categoryId)) {
					builder.append("cid", categoryId);
				}
			}
			return WaquAPI.parseGetUrl(builder.getParamList(),
					WaquAPI.getInstance().SEARCH);
		}

		@Override
		protected void onSuccess(Object response) {
			handleResult((SearchContent) response);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// An auth failure takes the ordinary error path, with no VolleyError.
			onError(errorCode, null);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// A failed load-more keeps searchResult, so the following type 2 can still continue
			// from its last_pos.
			if (loadType == 1 || loadType == 3) {
				searchResult = null;
			}
			resetLoadState();
			if (loadType == 1 || loadType == 3) {
				// Types 1 and 3 show error status 4; a failed load-more only hides the footer.
				loadStatusView.setStatus(4,
						getPageTag());
				loadStatusView.refreshStatusView();
			}
			listView.setHideFooter();
		}

		protected void handleResult(SearchContent result) {
			// Set before resetLoadState so its analytics count and topic saving use this response.
			searchResult = result;
			resetLoadState();

			if (searchResult != null && !CommonUtil.isEmpty(searchResult.sr)) {
				recommendKeyView.setVisibility(View.GONE);
				if (loadType == 1) {
					showFilterTopics(searchResult.getFilterTopicList());
				}
				adapter.setQuery(activity.getKeyword());
				if (loadType == 1) {
					// The ad map is emptied on a fresh search, so insertAds receives 0 as the
					// count. Later pages pass the current size, which continues the ad count
					// across pages.
					mBaiduAdMap.clear();
					adapter.setList(AppAdUtil.getInstance().insertAds("psresult", searchResult.sr, loadType == 1, adapter, mBaiduAdMap.size()));
				} else {
					adapter.addAll(AppAdUtil.getInstance().insertAds("psresult", searchResult.sr, loadType == 1, adapter, mBaiduAdMap.size()));
				}
				adapter.notifyDataSetChanged();
				// Only this page's search rows count, not what insertAds added or earlier pages.
				// For example, a page of 8 rows hides the footer.
				if (searchResult.last_pos != -1 && searchResult.sr.size() >= 10) { // 尝试判断是否是最后一页数据，假定一页如果无数据返回10条。
					listView.setShowFooter();
				} else {
					listView.setHideFooter();
				}
			} else {
				if (loadType == 1) {
					loadStatusView
							.setStatus(
									NetworkUtil.isConnected(activity) ? 1
											: 2,
									getPageTag());
					// Must follow setStatus, because showNoResultFeedback only acts when the
					// status is 1.
					showNoResultFeedback();
					loadStatusView.refreshStatusView();
				}
				listView.setHideFooter();
			}
		}

	}

}
