/*
 * Lists one type of bill record, taken from the arguments, twenty per request from USER_BILL.
 * BillTask(1) asks from start 0 and replaces the list, while BillTask(2) starts from
 * mContent.last_pos and appends. mContent holds the latest answer, and last_pos -1 means there is
 * no further page. Deleting goes through clearBillData, which updates the list on screen first and
 * then posts the ids to DEL_USER_BILL; a failed delete only shows a toast. The root view and the
 * first load are made once and the view is reused when the fragment's view is created again.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.BillContent;
import com.belvilor.android.general_video.dynamic.content.DynamicContent;
import com.belvilor.android.general_video.live.model.BillRecord;
import com.belvilor.android.general_video.ui.UserBillActivity;
import com.belvilor.android.general_video.ui.adapters.UserBillRecordAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 我的账单的一类 (充值、提现或收益), 分页; 长按一条删除它, 清空删除这一类的全部
 */
public class UserBillListFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener,
		LoadStatusView.OnLoadErrorListener, UserBillRecordAdapter.OnDeleteRecordListener {

	private UserBillActivity mActivity;
	private String mType;
	private View mRootView;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private UserBillRecordAdapter mAdapter;
	private BillContent mContent;

	public static UserBillListFragment getInstance(String type) {
		UserBillListFragment fragment = new UserBillListFragment();
		Bundle args = new Bundle(1);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a UserBillActivity; mType is read here so it is set before onCreateView
		// builds the URL.
		mActivity = (UserBillActivity) activity;
		mType = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, adapter and the first load are created only once; later calls just detach and
		// return the same root.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.layer_fragment_user_account, null);
			mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
			mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
			mAdapter = new UserBillRecordAdapter(mActivity, this);
			mListView.setAdapter(mAdapter);
			mListView.setShowHeader();
			mListView.setOnPullDownListener(this);
			mStatusView.setLoadErrorListener(this);
			// The status view gets numeric states: 0 before the first answer, 1 for an empty list,
			// 3 with records, and 4 or 2 on failure depending on connectivity.
			mStatusView.setStatus(0, getRefer());
			new BillTask(1).start(BillContent.class);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	public String getRefer() {
		// TYPE_CASH maps to "withdraw_his" and TYPE_INCOME to "income_his"; any other type, null
		// included, maps to "recharge_his".
		return UserBillActivity.TYPE_CASH.equals(mType) ? "withdraw_his" : UserBillActivity.TYPE_INCOME.equals(mType) ? "income_his" : "recharge_his";
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (mActivity != null) {
			Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mActivity.getSourceRefer(), "rseq:" + mActivity.getReferSeq());
		}
	}

	public boolean isDataEmpty() {
		return mAdapter == null || mAdapter.getCount() == 0;
	}

	/**
	 * 删除账单: ids 为 "all" 时这一类全部, 否则 record 那一条; 本地列表先删掉
	 */
	public void clearBillData(final String ids, BillRecord record) {
		// "all" empties the list; otherwise the given record is removed by equality. With a null
		// record nothing is removed locally, but the post is still sent.
		if ("all".equals(ids)) {
			mAdapter.clean();
		} else if (record != null) {
			mAdapter.getList().remove(record);
		}
		mAdapter.notifyDataSetChanged();
		// Emptying the list by deleting shows the same state as an empty answer.
		if (mAdapter.getCount() == 0) {
			mStatusView.setStatus(1, getRefer());
		}
		new GsonRequestWrapper<DynamicContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().DEL_USER_BILL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postBody = new ArrayMap<>();
				postBody.put("type", mType);
				postBody.put("ids", ids);
				// The shared public parameters are added after type and ids.
				PostParams.generalPubParams(postBody);
				return postBody;
			}

			@Override
			protected void onSuccess(DynamicContent result) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("删除失败");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast("删除失败");
			}
		}.start(1, DynamicContent.class);
	}

	@Override
	public void deleteRecord(BillRecord record) {
		// A single delete sends the record's own id as ids.
		clearBillData(record.id, record);
	}

	@Override
	public void onRefresh() {
		new BillTask(1).start(BillContent.class);
	}

	@Override
	public void onMore() {
		// Asks for another page only after an answer whose last_pos is not -1; requests already
		// under way are not checked.
		if (mContent != null && mContent.last_pos != -1) {
			new BillTask(2).start(BillContent.class);
		}
	}

	@Override
	public void onError() {
		new BillTask(1).start(BillContent.class);
	}

	@Override
	public void onEmptyError() {
		new BillTask(1).start(BillContent.class);
	}

	/** 1 从头取, 2 接着上一页 */
	private class BillTask extends GsonRequestWrapper<BillContent> {
		private int mLoadType;

		BillTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("type", mType);
			pb.append("size", 20);
			// For example, a first load sends start 0; if that answer has last_pos 20, the next
			// page sends start 20. With no answer yet, start is 0.
			pb.append("start", mLoadType != 1 && mContent != null ? mContent.last_pos : 0);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_BILL);
		}

		@Override
		protected void onSuccess(BillContent content) {
			// Replaced even by a null or empty answer; a null answer makes onMore do nothing until
			// a first load succeeds.
			mContent = content;
			// Both indicators are ended, since this task does not track which gesture started it.
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (content != null && !CommonUtil.isEmpty(content.bills)) {
				mStatusView.setStatus(3, getRefer());
				if (mLoadType == 1) {
					mAdapter.setList(content.bills);
				} else {
					mAdapter.addAll(content.bills);
				}
				mAdapter.notifyDataSetChanged();
				// The footer shows only while another page exists.
				if (content.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			} else {
				mListView.setHideFooter();
				// An empty first page clears the list; an empty later page keeps the shown records
				// and only hides the footer.
				if (mLoadType == 1) {
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
					mStatusView.setStatus(1, getRefer());
				}
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			// A failure keeps any shown records; only a first load onto an empty list shows an
			// error state.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 4 : 2, getRefer());
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onError(errorCode, null);
		}
	}
}
