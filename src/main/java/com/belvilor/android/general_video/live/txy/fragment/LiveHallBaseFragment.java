/*
 * Abstract base for live hall fragments hosted by AvLiveActivity. onAttach keeps the host
 * activity, and onCreate reads the Live from the "extra_live" argument and the session's current
 * user. onFragmentResume(String, long) stores the sequence number, logs an analytics page start,
 * then runs the no-argument resume hook from the superclass.
 */
package com.belvilor.android.general_video.live.txy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

public abstract class LiveHallBaseFragment extends BaseFragment{
	protected AvLiveActivity mActivity;
	protected ViewGroup mRootView;
	protected Live mLive;
	protected UserInfo mUserInfo;
	public long mRseq;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AvLiveActivity, otherwise this cast throws ClassCastException.
		mActivity = (AvLiveActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be set with an "extra_live" entry before the fragment is created, or
		// getArguments() is null and this throws.
		mLive = (Live) getArguments().getSerializable("extra_live");

		// 用户信息
		try {
			mUserInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			// If there is no valid user, mUserInfo stays null, so subclasses must null-check it.
			LogUtil.e(e);
		}
	}
	
	public String getFragmentRefer(boolean isCache){
		return isCache ? "plive_hall_empty" : "plive_hall_msg";
	}
	
	public void onFragmentResume(String toInfo, long toRseq){
		mRseq = toRseq;
		// getFragmentRefer is always called with true here, so the refer logged is
		// "plive_hall_empty".
		Analytics.getInstance().onPageStart("refer:"+getFragmentRefer(true), "info:"+toInfo, "rseq:"+toRseq);
		onFragmentResume();
	}
}
