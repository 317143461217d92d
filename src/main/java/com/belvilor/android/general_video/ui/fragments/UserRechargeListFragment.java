/*
 * Fragment that lists the user's recharge bill history inside UserBillActivity. The view is built
 * once, and the first load runs a BillRechargeTask in mode 1. Pull-to-refresh and both load-error
 * callbacks run mode 1 again, while reaching the end of the list runs mode 2 when more data is
 * indicated. The task is handed this fragment, so it can reach the public list, adapter, status
 * view and content fields. trackPage logs page views with extra info.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.BillContent;
import com.belvilor.android.general_video.ui.UserBillActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import unnamed.BillAdapter;
import unnamed.BillRechargeTask;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView.LoadErrorListener;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView.OnPullDownListener;

public class UserRechargeListFragment extends BaseFragment implements OnPullDownListener, LoadErrorListener {
	private UserBillActivity activity;
	public long referSeq;
	private View rootView;
	public ScrollOverListView listView;
	public BillAdapter adapter;
	/**
	 * Latest loaded bill content; paging stays off while it is null.
	 */
	public BillContent billContent;

	public LoadStatusView loadStatusView;

	public static UserRechargeListFragment newInstance() {
		return new UserRechargeListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException under any other host. The analytics calls read the
		// refer values from this activity.
		this.activity = (UserBillActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view recreation, so the views are inflated and the first load runs
		// only once per fragment instance.
		if (rootView == null) {
			initViews();
			new BillRechargeTask(this, 1).start(BillContent.class);
		}
		
		// Detaches a reused view from its old container, since Android rejects adding a child that
		// already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + activity.getSourceRefer(),
				"rseq:" + activity.getReferSeq());
	}
	
	
	private void initViews() {
		rootView = View.inflate(activity, R.layout.layer_fragment_user_account, null);
		loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);
		listView = (ScrollOverListView) rootView.findViewById(R.id.home_list);
		adapter = new BillAdapter(activity);
		listView.setAdapter(adapter);
		listView.setShowHeader();
		listView.setOnPullDownListener(this);
		loadStatusView.setLoadErrorListener(this);
	}

	public String getRefer() {
		return "recharge_his";
	}
	
	/**
	 * Stores referSeq and logs a page start tagged with the given info.
	 */
	public void trackPage(String info , long referSeq) {
		this.referSeq = referSeq;
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"info:" + info,
				"rseq:" + referSeq);
		// This logs a second page start, which uses the activity's source and sequence instead of
		// info and the referSeq passed in.
		onFragmentResume();
	}

	@Override
	public void onRefresh() {
		new BillRechargeTask(this, 1).start(BillContent.class);
	}

	/**
	 * Paging needs rows already shown and content whose last_pos is not -1; a value of -1 means
	 * there is no further page.
	 */
	@Override
	public void onMore() {
		// task mode 2 loads the next page
		if (adapter != null && adapter.getCount() > 0 && billContent != null &&
				(billContent.last_pos != -1)) {
			new BillRechargeTask(this, 2).start(BillContent.class);
		}
	}

	/**
	 * Any load failure, empty or not, retries the first page.
	 */
	@Override
	public void onError() {
		new BillRechargeTask(this, 1).start(BillContent.class);
	}

	@Override
	public void onEmptyError() {
		new BillRechargeTask(this, 1).start(BillContent.class);
	}
}
