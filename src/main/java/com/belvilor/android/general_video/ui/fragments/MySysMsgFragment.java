/*
 * Serves two message lists from one class, chosen by the "type" argument. SYS_MSG uses
 * UserMsgAdapter, MySysMsgPresenter and refer "sys_noti"; any other type uses HomeAdapter,
 * MyPushMsgPresenter and refer "push_msg". The base class decides when to load, and this class
 * copies the current load type into the presenter before every request. For push messages it also
 * hands the presenter a tag taken from the previous page's "show_title" card, and a refresh clears
 * that tag to empty.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyPushMsgPresenter;
import com.belvilor.android.general_video.presenter.MySysMsgPresenter;
import com.belvilor.android.general_video.ui.MySysMsgActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.adapters.UserMsgAdapter;

import java.util.List;

/**
 * 消息中心-系统消息与推送消息
 */
public class MySysMsgFragment extends BaseSOLVFragment {

	private int mType;
	private String mCurrentTag;

	/**
	 * The bundle written here is read back in getExtras, so the fragment must be created through
	 * this method to have its arguments.
	 */
	public static MySysMsgFragment getInstance(int type) {
		MySysMsgFragment fragment = new MySysMsgFragment();
		Bundle args = new Bundle(1);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void getExtras() {
		mType = getArguments().getInt("type");
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return MySysMsgActivity.SYS_MSG == mType ? new UserMsgAdapter(mContext, mRefer)
				: new HomeAdapter(mContext, mRefer);
	}

	@Override
	protected BasePresenter getPresenter() {
		return MySysMsgActivity.SYS_MSG == mType ? new MySysMsgPresenter() : new MyPushMsgPresenter();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (mContext != null) {
			// Guarded because mContext can be null while the fragment is detached.
			Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + mContext.getReferSeq());
		}
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	protected void onDataRefresh() {
		// A refresh drops the tag, so the first page is asked for without one.
		mCurrentTag = "";
		if (mPresenter instanceof MyPushMsgPresenter) {
			((MyPushMsgPresenter) mPresenter).currentTag = mCurrentTag;
		}
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	protected void onDataMore() {
		if (mPresenter instanceof MyPushMsgPresenter) {
			((MyPushMsgPresenter) mPresenter).currentTag = mCurrentTag;
		}
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	public void onProvideVideos(List list, boolean lastPage) {
		super.onProvideVideos(list, lastPage);
		// Only the first element is type-checked before the list is cast. Each matching card
		// overwrites the tag, so the last "show_title" card on a page wins, and a page without one
		// keeps the earlier tag.
		if (!CommonUtil.isEmpty(list) && list.get(0) instanceof CardContent.Card) {
			for (CardContent.Card card : (List<CardContent.Card>) list) {
				if (card != null && StringUtil.isNotNull(card.ct) && "show_title".equals(card.ct)) {
					mCurrentTag = card.title;
				}
			}
		}
	}

	@Override
	protected String getRefer() {
		return MySysMsgActivity.SYS_MSG == mType ? "sys_noti" : "push_msg";
	}

	@Override
	protected void getFilterData() {

	}

	@Override
	protected void changeTopicFilter() {

	}

}
