/*
 * Binds one row of a guard list to a Live: anchor picture and name, and the current guard's name
 * with a diamond amount. initView must run before setData, since setData writes to the views found
 * there, and the become-guard button hands the row's Live to the LiveGuardView given in setData.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 守护列表的一行: 主播与其守护 (守护花的蛙钻), 点"守护TA"出价成为该主播的守护
 */
public class GuardMemberView extends LinearLayout implements View.OnClickListener {

	private ImageView mAnchorPicIv;
	private TextView mAnchorNameTv;
	private TextView mGuardNameTv;
	private TextView mBecomeGuardTv;
	private Live mLive;
	private LiveGuardView mGuardView;

	public GuardMemberView(Context context) {
		super(context);
	}

	public void initView(View view) {
		mAnchorPicIv = (ImageView) view.findViewById(R.id.iv_guard_anchor_pic);
		mAnchorNameTv = (TextView) view.findViewById(R.id.tv_guard_anchor_name);
		mGuardNameTv = (TextView) view.findViewById(R.id.tv_guard_name);
		mBecomeGuardTv = (TextView) view.findViewById(R.id.tv_become_guard);
		mBecomeGuardTv.setOnClickListener(this);
	}

	public void setData(CardContent.Card card, String refer, LiveGuardView guardView) {
		// The Live and guard view are stored before the null check, so a click still forwards the
		// Live when its anchor is missing and nothing was drawn.
		mLive = card.live;
		mGuardView = guardView;
		if (mLive == null || mLive.anchor == null) {
			return;
		}
		ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mAnchorPicIv);
		mAnchorNameTv.setText(mLive.anchor.nickName);
		// With no guardianship the text is cleared, so a reused row does not keep an earlier
		// guard.
		mGuardNameTv.setText(mLive.guardianship == null ? "" : mLive.guardianship.nickName + " " + mLive.guardianship.wadiamond + "蛙钻");
	}

	@Override
	public void onClick(View v) {
		if (v == mBecomeGuardTv && mGuardView != null && mLive != null) {
			mGuardView.becomeGuard(mLive);
		}
	}
}
