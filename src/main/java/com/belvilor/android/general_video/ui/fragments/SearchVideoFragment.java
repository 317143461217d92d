/*
 * Shows search results of type "video" for the activity's keyword, 10 per request, with an order
 * and an optional category filter, and with ads mixed in by AppAdUtil. SearchBaseFragment calls
 * loadPage with a load type, and each call creates a VideoSearchTask that stores it in the shared
 * loadType field. The task's callbacks then update shared fields: searchResult, categoryId, order,
 * adapter and mBaiduAdMap. Type 1 is a fresh search, type 3 restarts at position 0 with the
 * category, and type 2 appends from last_pos. The loading and list reset steps are written inline
 * in onError and handleResult, and resetLoadState only shows the no-result feedback.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvilor.android.general_video.R;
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

public class SearchVideoFragment extends SearchBaseFragment {
	/**
	 * Read from the arguments in onCreate and replaced by the activity's value on each resume; it
	 * only feeds the page-start analytics event.
	 */
	private long referSeq;

	/**
	 * Stores referSeq under "rseq" for onCreate, which reads getArguments() without a check, so
	 * create the fragment through this method.
	 */
	public static SearchVideoFragment newInstance(long referSeq) {
		SearchVideoFragment f = new SearchVideoFragment();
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
		// Unlike the other search pages, no source is reported and searchSource is left untouched.
		Analytics.getInstance().onPageStart(new String[]{"refer:" + getPageTag(), "rseq:" + referSeq});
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

		listView.setShowHeader();
		listView.setAdapter(adapter);
		adapter.setReferCid(getPageTag());
	}

	@Override
	public void loadPage(int type) {
		// The constructor writes the fragment-wide loadType, so the task's callbacks read the type
		// of the most recent load.
		new VideoSearchTask(type).start(SearchContent.class);
	}

	@Override
	public String getPageTag() {
		return "psresult_v";
	}
	
	/**
	 * Despite its name, this method shows the no-result feedback: the status text formatted with
	 * the keyword, and any corrections from the response. It acts only when the status is 1, so it
	 * must run after setStatus, and the offline status 2 keeps its own text.
	 */
	private void resetLoadState() {
		// 提示用户纠错
		if(activity != null && loadStatusView != null && loadStatusView.status == 1) {
			loadStatusView.setLoadStatusTv(String.format(activity
					.getString(R.string.has_no_search_result_feedback), activity.getKeyword(), "\u89c6\u9891"), "\u63d0\u4ea4");
			if (searchResult != null && !CommonUtil.isEmpty(searchResult.corrects)) {
				showCorrects(searchResult.corrects);
			}
		}
	}

	final class VideoSearchTask extends GsonRequestWrapper {

		public VideoSearchTask(int type) {
			loadType = type;
		}

		@Override
		protected String generalUrl() {
			// Example: type 1 sends size=10, q, type=video, order and start=0. Type 3 with
			// categoryId "7" adds start=0 and cid=7. Type 2 adds start set to the previous
			// last_pos, or omits start if searchResult is null, and adds cid when one is set.
			ParamBuilder builder = new ParamBuilder();
			builder.append("size", 10);
			builder.append("q", activity.getKeyword());
			builder.append("type", "video");
			builder.append("order", order);
			if (loadType == 1) {
				builder.append("start", 0);
			} else if (loadType == 3) {
				builder.append("start", 0);
				if (!TextUtils.isEmpty(categoryId)) {
					builder.append("cid", categoryId);
				}
			} else {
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
			// An auth failure takes the ordinary error path, with no VolleyError.
			onError(errorCode, null);
		}

		@Override
		protected void onPreExecute() {
			// Type 3 clears the list but keeps categoryId. Only type 1 also resets the category, the order,
			// pageLoader and headerView.
			if (loadType == 1
					|| loadType == 3) {
				recommendKeyView.setVisibility(View.GONE);
				Analytics.getInstance().event("search", new String[]{"kw:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "pos:" + activity.getSearchPosition(), "type:v"});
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
		protected void onError(int errorCode, VolleyError error) {
			// Clearing searchResult means a following type 2 request carries no start parameter, so a
			// failed load-more keeps it.
			isLoading = false;
			if (loadType != 2) {
				searchResult = null;
			}
			listView.setHideFooter();
			// Only types 1 and 3 end the pull refresh and empty the list; every type ends
			// load-more below.
			if (loadType == 1
					|| loadType == 3) {
				listView.refreshComplete();
				if (adapter != null) {
					adapter.clean();
					adapter.notifyDataSetChanged();
				}
			}
			listView.loadMoreComplete();
			if (loadType == 1 || loadType == 3) {
				// A failed load-more shows no error status and keeps its rows.
				loadStatusView.setStatus(4, getPageTag());
				loadStatusView.refreshStatusView();
			}
		}

		protected void handleResult(SearchContent result) {
			// searchResult is set before the logging and topic saving below, so they use this
			// response.
			isLoading = false;
			searchResult = result;
			// Types 1 and 3 empty the adapter here, which is why the rows below can always be
			// added with addAll.
			if (loadType == 1
					|| loadType == 3) {
				loadStatusView.setStatus(3, getPageTag());
				listView.refreshComplete();
				if (adapter != null) {
					adapter.clean();
					adapter.notifyDataSetChanged();
				}
			}
			listView.loadMoreComplete();

			if (searchResult != null && loadType == 1) {
				Analytics.getInstance().event("sr", new String[]{"k:" + activity.getKeyword(), "rseq:" + activity.getReferSeq(), "refer:" + getPageTag(), "r:" + (searchResult.sr == null ? 0 : searchResult.sr.size()), "type:v"});
			}

			if (searchResult != null && !CommonUtil.isEmpty(searchResult.topics)) {
				Keeper.saveTopic(searchResult.topics, false);
			}

			if (searchResult != null && !CommonUtil.isEmpty(searchResult.sr)) {
				recommendKeyView.setVisibility(View.GONE);
				if (loadType == 1) {
					showFilterTopics(searchResult.getFilterTopicList());
					// Emptying the ad map on a fresh search makes insertAds start from a count of
					// 0; later pages pass the running size.
					mBaiduAdMap.clear();
				}
				adapter.setQuery(activity.getKeyword());
				// For type 2 this appends to the previous pages; for types 1 and 3 the adapter is
				// already empty.
				adapter.addAll(AppAdUtil.getInstance().insertAds("psresult", searchResult.sr, loadType == 1, adapter, mBaiduAdMap.size()));
				adapter.notifyDataSetChanged();
				// Only this page's search rows count, not inserted ads or earlier pages. For example,
				// a page of 6 rows hides the footer.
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
					// Must run after setStatus, because it only replaces the text when the status
					// is 1.
					resetLoadState();
					loadStatusView.refreshStatusView();
				} else {
					// An empty type 2 or type 3 response only hides recommendations and the
					// footer. A type 3 response therefore leaves an empty list with the status 3
					// set above.
					recommendKeyView.setVisibility(View.GONE);
				}
				listView.setHideFooter();
			}
		}

	}
}
