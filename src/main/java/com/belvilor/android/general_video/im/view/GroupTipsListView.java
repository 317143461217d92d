/*
 * A RelativeLayout that loads group system notices page by page from GROUP_TIPS_URL into a
 * GroupSystemTipsAdapter, with a LoadStatusView for loading, empty and error states. Pull-down,
 * retry and empty-retry call initData(1), which loads from the start and replaces the list.
 * Scrolling past the end calls initData(2), which asks from the previous response's lastPos and
 * appends. Each call starts a new LoadDataTask, and the isLoading flag, set in onPreExecute and
 * cleared on success or error, stops pull-down and load-more from starting while one is in flight.
 * mContent holds the latest response and supplies the next page's start and the footer state.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.GroupSystemTipsAdapter;
import com.belvilor.android.general_video.im.content.GroupTisContent;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;

public class GroupTipsListView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener{

	private Context mContext;
	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private GroupSystemTipsAdapter mAdapter;

	private GroupTisContent mContent;

	private boolean isLoading;

	public GroupTipsListView(Context context) {
		super(context);
		init(context);
	}

	public GroupTipsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupTipsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.live_im_system_view_layer, this);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.home_list);
		// This refer string is passed to the adapter, which forwards it with its join and appeal
		// tasks.
		mAdapter = new GroupSystemTipsAdapter(mContext, "group_sys_lv");
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
	}

	/**
	 * 1 means a fresh load; LoadDataTask treats every other value as a next-page load.
	 */
	public void initData(int type) {
		LoadDataTask mLoadDataTask = new LoadDataTask(type);
		mLoadDataTask.start(GroupTisContent.class);
	}

	@Override
	public void onRefresh() {
		if (isLoading) {
			return;
		}
		initData(1);
	}

	@Override
	public void onMore() {
		if (isLoading) {
			return;
		}
		initData(2);
	}

	@Override
	public void onError() {
		// Retry from the status view always restarts from the first page, even while a load is
		// running.
		initData(1);
	}

	@Override
	public void onEmptyError() {
		initData(1);
	}

	class LoadDataTask extends GsonRequestWrapper<GroupTisContent> {
		private int mLoadType = 2;

		public LoadDataTask(int type) {
			this.mLoadType = type;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder requestParams = new ParamBuilder();
			// A uid from JoinGroupTask.getUid is added only when no user is logged in.
			if (!Session.getInstance().isLogined()){
				requestParams.append("uid", JoinGroupTask.getUid());
			}
			// Pages are 20 items. start is sent only for a next-page load after a successful
			// response; for example, if the last lastPos was 40, the request carries size 20 and
			// start 40. A next-page load before any success sends no start.
			requestParams.append("size", 20);
			//上拉刷新
			if (mContent != null && mLoadType != 1) {
				requestParams.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(requestParams.getParamList(), WaquAPI.getInstance().GROUP_TIPS_URL);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			if (mLoadType == 1) {
				// The loading status is shown only over an empty list, so a refresh keeps existing
				// items visible; the footer is hidden for every fresh load.
				if (mAdapter.getCount() == 0) {
					mStatusView.setStatus(0, "phome");
				}
				mListView.setHideFooter();
			}
		}

		@Override
		protected void onAuthFailure(int statusCode) {
			// An auth failure goes through the same error handling, with no VolleyError.
			onError(statusCode, null);
		}

		@Override
		protected void onError(int statusCode, VolleyError error) {
			// Both the refresh and the load-more indicators are ended because either may be
			// active. The status is reset first and is replaced by a connectivity-based status
			// only when a fresh load left the list empty.
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(3, "group_tip");
			isLoading = false;
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, "phome");
			}
		}

		@Override
		protected void onSuccess(GroupTisContent content) {
			// mContent is replaced even by a null response, which makes the next load send no
			// start.
			mContent = content;
			isLoading = false;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (mLoadType == 1) {
				mStatusView.setStatus(3, "phome");
			}

			// A fresh load replaces the adapter's list and a next-page load appends to it; a null
			// or empty page goes to the empty handling instead.
			if (mContent != null && !CommonUtil.isEmpty(mContent.groupNotices)) {
				if (mLoadType == 1) {
					mAdapter.setList(mContent.groupNotices);
				} else {
					mAdapter.addAll(mContent.groupNotices);
				}
				mAdapter.notifyDataSetChanged();
				setFooter();
			} else {
				setEmptyView();
			}
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			// The empty status appears only when a fresh load left the adapter empty; an empty
			// next page just hides the footer.
			if (mLoadType == 1 && mAdapter.getCount() == 0)
				mStatusView.setStatus(1, "group_tips");
		}

		private void setFooter() {
			// A lastPos of -1 marks the last page, so the footer is hidden; any other value shows
			// it so more can be loaded.
			if (mContent.lastPos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
	}
}
