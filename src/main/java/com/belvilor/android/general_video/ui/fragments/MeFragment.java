/*
 * Builds the "me" menu page, whose rows each open a separate activity: history, settings,
 * feedback, saved videos, offline videos and Bluetooth sharing. The view is inflated fresh on
 * every onCreateView. Clicks are routed by comparing the clicked view with the stored rows. The
 * footer shows the application's version name. Page start and end are reported to analytics under
 * "pme".
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.FeedbackCenterActivity;
import com.belvilor.android.general_video.ui.MyHistoryActivity;
import com.belvilor.android.general_video.ui.KeepedActivity;
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.OfflineActivity;
import com.belvilor.android.general_video.ui.SettingsActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	private MainActivity mContext;
	public ViewGroup mViewHistory;
	public ViewGroup mViewSettings;
	public ViewGroup mViewFeedback;
	public ViewGroup mViewKeeped;
	public ViewGroup mViewOffline;
	public ViewGroup mViewShare;

	public static MeFragment getInstance() {
		return new MeFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MainActivity) activity;
	}

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pme");
    }

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pme");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.include_popup_menu, null);
		mViewHistory = (ViewGroup) view.findViewById(R.id.v_history);
		mViewSettings = (ViewGroup) view.findViewById(R.id.v_settings);
		mViewFeedback = (ViewGroup) view.findViewById(R.id.v_feedback);
		mViewKeeped = (ViewGroup) view.findViewById(R.id.v_keeped);
		mViewOffline = (ViewGroup) view.findViewById(R.id.v_offline);
		mViewShare = (ViewGroup) view.findViewById(R.id.v_share);

		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		// The version label is the application's version name prefixed with "V".
		tvVersion.setText("V" + Application.getInstance().getVersionName());

		mViewHistory.setOnClickListener(this);
		mViewSettings.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewKeeped.setOnClickListener(this);
		mViewOffline.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		return view;
	}

	/**
	 * Matches by view identity instead of id, so only the row objects stored by the latest
	 * onCreateView are recognised.
	 */
	@Override
	public void onClick(View v) {
		if (v == mViewHistory) {
			// History and sharing receive "pme", the same tag used for this page's analytics.
			MyHistoryActivity.invoke(mContext, "pme");
		} else if (v == mViewSettings) {
			SettingsActivity.invoke(mContext);
		} else if (v == mViewFeedback) {
			FeedbackCenterActivity.invoke(mContext);
		} else if (v == mViewKeeped) {
			KeepedActivity.invoke(mContext);
		} else if (v == mViewOffline) {
			OfflineActivity.invoke(mContext);
		} else if (v == mViewShare) {
			BlutoothShareActivity.invoke(mContext, "pme");
		}
	}
}
