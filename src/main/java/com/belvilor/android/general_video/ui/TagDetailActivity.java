/*
 * Lists the videos that a search for one tag returns, and pages them on pull-down and load-more.
 * invoke passes the tag and refer and logs the click. onCreate titles the page with the tag and
 * loads the first page, and requestData handles every later load. mLastPos carries the previous
 * page's last_pos into the next load-more request.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.SearchContent;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 标签详情: the videos found under the tag, 20 a page.
 */
public class TagDetailActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener,
		LoadStatusView.OnLoadErrorListener {

	private String mTag;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private HomeAdapter mAdapter;
	/**
	 * Starts at 0 and changes only on a non-empty page; -1 means there is no further page.
	 */
	private int mLastPos;

	public static void invoke(Context context, String refer, String tag) {
		Intent intent = new Intent(context, TagDetailActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
		Analytics.getInstance().event("tagcli", "tag:" + tag, "refer:" + refer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag is both the page title and the search query q.
		mTag = getIntent().getStringExtra("tag");
		setContentView(R.layout.layer_relate_pl);
		mTitleBar.mTitleContent.setText(mTag);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAdapter = new HomeAdapter(this, getRefer());
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		requestData(1);
	}

	@Override
	public String getRefer() {
		return "ptag";
	}

	@Override
	public void onRefresh() {
		requestData(1);
	}

	@Override
	public void onMore() {
		requestData(2);
	}

	@Override
	public void onError() {
		requestData(1);
	}

	@Override
	public void onEmptyError() {
		requestData(1);
	}

	/** 1 loads from the start and replaces the list, 2 goes on after the last page. */
	private void requestData(final int loadType) {
		// 刷新时列出的留着, 加载状态只在空列表上
		if (loadType == 1 && mAdapter.getCount() == 0) {
			mStatusView.setStatus(0, getRefer());
		}
		new GsonRequestWrapper<SearchContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("q", mTag);
				pb.append("type", "video");
				pb.append("size", 20);
				// Load-more asks from the last page's position; for example, a previous last_pos
				// of 40 gives start 40.
				pb.append("start", loadType == 1 ? 0 : mLastPos);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SEARCH);
			}

			@Override
			protected void onSuccess(SearchContent response) {
				mListView.refreshComplete();
				mListView.loadMoreComplete();
				if (response == null || CommonUtil.isEmpty(response.sr)) {
					// An empty answer goes through onError with a null error, so on a refresh the
					// list is cleared even if it held items.
					onError(0, null);
					return;
				}
				mLastPos = response.last_pos;
				if (loadType == 1) {
					mAdapter.setList(response.sr);
				} else {
					mAdapter.addAll(response.sr);
				}
				mAdapter.notifyDataSetChanged();
				mStatusView.setStatus(3, getRefer());
				// a last_pos of -1 marks the last page
				if (mLastPos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Auth failure also passes a null error, so like an empty answer it clears the
				// list on a refresh.
				onError(errorCode, null);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				// Both are ended because the same callback serves pull-down and load-more.
				mListView.refreshComplete();
				mListView.loadMoreComplete();
				// 刷新失败时列出的留着 (答复为空或鉴权失败时 error 为 null, 清掉)
				if (loadType == 1 && error != null && mAdapter.getCount() > 0) {
					return;
				}
				// Any failure that reaches this point hides the footer. On load-more the list
				// stays; only a first load clears it and shows status 1 or 2 by connection state.
				mListView.setHideFooter();
				if (loadType == 1) {
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
					mStatusView.setStatus(NetworkUtil.isConnected(TagDetailActivity.this) ? 1 : 2, getRefer());
				}
			}
		}.start(SearchContent.class);
	}
}
