/*
 * Transparent overlay fragment for the live room with two touch targets: a close button and the
 * content area. The close button shows the host's close dialog, the creator version when the
 * session user is the live creator. A tap on the content area asks the activity to auto-focus the
 * camera. Setup and resume analytics follow the same steps as the live hall base fragment, but
 * this class extends BaseFragment directly.
 */
package com.belvilor.android.general_video.live.txy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

public class LiveHallHideFragment extends BaseFragment implements View.OnClickListener{
	protected AvLiveActivity mActivity;
	protected ViewGroup mRootView;
	protected Live mLive;
	protected UserInfo mUserInfo;
	private RelativeLayout mContentLayout;
	private ImageButton mCloseAvBtn;
	public long mRseq;
	
	/**
	 * Creates the fragment with the Live stored under "extra_live", the key onCreate reads back.
	 */
	public static LiveHallHideFragment getInstance(Live live){
		LiveHallHideFragment hiddFragment = new LiveHallHideFragment();
		// Capacity 1 because only the Live entry is stored.
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("extra_live", live);
		hiddFragment.setArguments(bundle);
		return hiddFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AvLiveActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLive = (Live) getArguments().getSerializable("extra_live");

		// 用户信息
		try {
			mUserInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused, so the views and listeners from initView
		// survive later onCreateView calls.
		if (mRootView == null) {
			// With a null parent the layout's root layout params are not applied by the inflater.
			mRootView = (ViewGroup)inflater.inflate(R.layout.live_hall_hide_view, null);
			initView();
		}
		// A reused root may still be attached to its old container, and a View can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView(){
		mContentLayout = (RelativeLayout)mRootView.findViewById(R.id.rlayer_content);
		mCloseAvBtn = (ImageButton)mRootView.findViewById(R.id.imgbtn_close_room);
		mCloseAvBtn.setOnClickListener(this);
		mContentLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mCloseAvBtn){
			// A null mUserInfo (no valid session) falls through to the member dialog.
			if(mUserInfo != null && mUserInfo.isLiveCreater){
				mActivity.hostCloseAlertDialog();
			}else{
				mActivity.memberCloseAlertDialog();
			}
		}else if(v == mContentLayout){
			// Checks the activity is still alive so focusing isn't requested on a finishing host.
			if(mActivity != null && !mActivity.isFinishing()){
				mActivity.autoCaremaFoucs();
			}
		}
	}

	public String getFragmentRefer(boolean isCache){
		return isCache ? "plive_hall_empty" : "plive_hall_msg";
	}

	public void onFragmentResume(String toInfo, long toRseq){
		mRseq = toRseq;
		// The refer is always the "plive_hall_empty" variant because true is passed.
		Analytics.getInstance().onPageStart("refer:"+getFragmentRefer(true), "info:"+toInfo, "rseq:"+toRseq);
		onFragmentResume();
	}

}
