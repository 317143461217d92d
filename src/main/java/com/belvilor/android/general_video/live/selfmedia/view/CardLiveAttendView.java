/*
 * Follow-list row: it binds an anchor's avatar, nickname, level and, when the adapter allows,
 * diamond and coin counts. Taps are routed three ways. The follow button starts AttendMediaTask,
 * the row opens the personal center, and the on-live label opens the live room. When the task
 * reports success, the follow button is redrawn through initFocusStatus.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;

public class CardLiveAttendView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

    public CardLiveAttendView(Context context, String refer, LiveFansAdapter adapter) {
        super(context, refer, adapter);
    }

    public CardLiveAttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener() {
        // Called from the base init during construction, after the child views have been found.
        mAttendBtn.setOnClickListener(this);
        mOnLiveTv.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
        // The super call hides the level label and the coin row, so the level text set below stays
        // unseen.
        super.setCardContent(anchorCard, position, viewGroup);

        if (anchorCard == null || anchorCard.anchor == null) {
            return;
        }
        mAnchorCard = anchorCard;
        ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
        mNickName.setText(mAnchorCard.anchor.nickName);
        // A level of zero or less shows as Lv.1. For example, 0 gives "Lv.1" and 7 gives "Lv.7".
        mUserLevelTv.setText("Lv." + String.valueOf(mAnchorCard.anchor.level <= 0 ? 1 : mAnchorCard.anchor.level));
        mAttendBtn.setVisibility(View.VISIBLE);
        mReceiveCount.setVisibility(View.GONE);
        mSendDiamondCount.setVisibility(View.GONE);
        // Reads mAdapter without a check, so this view is expected to come from the adapter
        // constructor.
        if (mAdapter.showWaCoin) {
            mSendDiamondCount.setVisibility(View.VISIBLE);
            // The "收到" label is paired with wadiamond, while mReceiveCount shows wacoin. Both
            // counts pass through CommonUtil.getFilterCount.
            mSendDiamondCount.setText("收到" + CommonUtil.getFilterCount(mAnchorCard.anchor.wadiamond));
            mReceiveCount.setVisibility(View.VISIBLE);
            mReceiveCount.setText(CommonUtil.getFilterCount(mAnchorCard.anchor.wacoin));
        }

        initFocusStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == mAttendBtn) {
            // Passes this as the listener, so onAttendMediaSuccess redraws this row.
            new AttendMediaTask().doAction(mContext, mAnchorCard.anchor, getCardRefer(), this);
        } else if (v == this) {
            if (mAnchorCard.anchor != null) {
                PersonalCenterActivity.invoke(mContext, mAnchorCard.anchor, mRefer);
            }
        } else if (v == mOnLiveTv && mAnchorCard != null && mAnchorCard.live != null) {
            AvLiveActivity.invoke(mContext, false, mAnchorCard.live, getCardRefer(), mPos);
        }
    }

    @Override
    public void onAttendMediaSuccess() {
        // Redraws the button from mAnchorCard.anchor's isFriend and isFocus flags.
        initFocusStatus();
    }

}
