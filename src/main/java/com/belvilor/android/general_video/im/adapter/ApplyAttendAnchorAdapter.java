/*
 * Backs a list of follow-apply records, where each row is an ApplyAttendAnchorView bound to one
 * ApplyAttendAnchorContent. Rows get this adapter through setData, so a row can call removeItem.
 * When the last record is removed, removeItem tells the owning ApplyAttendView to show its empty
 * state.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.ApplyAttendAnchorView;
import com.belvilor.android.general_video.im.view.ApplyAttendView;
import com.belvilor.android.general_video.live.content.ApplyAttendAnchor;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 申请关注主播列表适配器
 */
public class ApplyAttendAnchorAdapter extends AbsListAdapter<ApplyAttendAnchor.ApplyAttendAnchorContent> {

	/**
	 * 来源
	 */
	private String mRefer;
	/**
	 * Read once at construction. Every row created later gets this same user.
	 */
	private UserInfo mUserInfo;

	private ApplyAttendView mView;

	public ApplyAttendAnchorAdapter(ApplyAttendView view, Context context, String refer) {
		super(context);
		this.mRefer = refer;
		this.mView = view;
		mUserInfo = Session.getInstance().getCurUserInfo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyAttendAnchorView mCardView;
		if (convertView == null) {
			mCardView = new ApplyAttendAnchorView(mContext, mUserInfo);
			// inflate with a non-null root attaches the layout to mCardView and returns that root.
			// So convertView is the card itself, and the card stores itself as the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.apply_attend_anchor_view, mCardView);
			mCardView.initView(convertView);
			convertView.setTag(mCardView);
		} else {
			mCardView = (ApplyAttendAnchorView) convertView.getTag();
		}
		// Passing this adapter lets the row delete itself through removeItem.
		mCardView.setData(this, position, getList().get(position), mRefer);
		return convertView;
	}

	/**
	 * 删除条目 申请记录
	 *
	 * @param position
	 */
	public void removeItem(int position) {
		// Ignores positions past the end of the list. For example, with 3 items, position 3
		// returns without any change.
		if (CommonUtil.isEmpty(getList()) || getList().size() <= position) {
			return;
		}
		getList().remove(position);
		// The empty status is shown before the refresh, so the view switches state in the same
		// pass that clears the last row.
		if (CommonUtil.isEmpty(getList()) && mView != null) {
			mView.showEmptyStatus();
		}
		notifyDataSetChanged();
	}
}
