/*
 * Feeds a list of CardContent.Card items into a RecyclerView where every row is a CardSnapView.
 * The parent adapter drives the calls: inflateView builds the view, getViewHolder wraps it, and
 * onBindViewHolder hands the card at a position to that holder.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.card.CardSnapView;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.holder.BaseCardViewHolder;
import com.belvilor.android.general_video.utils.AppAdGetListener;

public class SnapAdapter extends AbsRecyclerCardAdapter{

	public static final int USER_ATTEND_SNAP = 0;//用户关注
	public static final int USER_HOT_SNAP = 1;
	public static final int RELATED_SNAP = 2;//相似视频
	public static final int PERSION_SNAP = 3;
	private AppAdGetListener mListener;

	public SnapAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public View inflateView(ViewGroup parent, int viewType) {
		// Ignores viewType, so every row gets the same view class, built with the adapter's
		// context and refer.
		CardSnapView cardSnapView = new CardSnapView(mContext, mRefer);
		return cardSnapView;
	}

	@Override
	protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
		return new BaseCardViewHolder<CardSnapView>(mContext, view);
	}

	@Override
	public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
		// When the list is empty, binding is skipped so get(position) is never called on it.
		if(CommonUtil.isEmpty(getList())) {
			return;
		}
		// The cast below holds because getViewHolder builds each holder as a BaseCardViewHolder.
		CardContent.Card card = getList().get(position);
		((BaseCardViewHolder<CardSnapView>) holder).setViewInfo(card, position);
	}

}
