/*
 * Fan-list row: it binds a fan's avatar, nickname, level and, when the adapter allows, what that
 * fan sent. In group-member management mode (showDelBtn) it shows a check box that mirrors the
 * host activity's selection, and it does not register the row's own click. Otherwise taps go to
 * the follow task, the personal center or the live room, like the other rows.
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
import com.belvilor.android.general_video.live.txy.im.activity.GroupMembersManagerActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;

/***
 * 粉丝项
 *
 */

public class CardLiveFanView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

    public CardLiveFanView(Context context, String refer, LiveFansAdapter adapter) {
        super(context, refer, adapter);
    }

    public CardLiveFanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener() {
        mAttendBtn.setOnClickListener(this);
        // Reads mAdapter.showDelBtn during construction, which works because the base constructor
        // assigns mAdapter before init.
        mOnLiveTv.setOnClickListener(this);
        // 群成员 (删除 shown): a tap on the row ticks the member on the page, not their person page
        if (mAdapter == null || !mAdapter.showDelBtn) {
            this.setOnClickListener(this);
        }
    }

    @Override
    public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
        super.setCardContent(anchorCard, position, viewGroup);
        if (anchorCard == null || anchorCard.anchor == null) {
            return;
        }

        mAnchorCard = anchorCard;
        ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
        mNickName.setText(mAnchorCard.anchor.nickName);
        mUserLevelTv.setText("Lv." + String.valueOf(mAnchorCard.anchor.level <= 0 ? 1 : mAnchorCard.anchor.level));
        mAttendBtn.setVisibility(View.VISIBLE);
        mReceiveCount.setVisibility(View.GONE);
        mSendDiamondCount.setVisibility(View.GONE);

        if (mAdapter.showWaCoin) {
            mReceiveCount.setVisibility(View.VISIBLE);
            mSendDiamondCount.setVisibility(View.VISIBLE);
            // The "送我" label shows outWadiamond, and mReceiveCount shows outOfMyWacoin.
            mSendDiamondCount.setText("送我" + CommonUtil.getFilterCount(mAnchorCard.anchor.outWadiamond));
            mReceiveCount.setText(CommonUtil.getFilterCount(mAnchorCard.anchor.outOfMyWacoin));
        }

        // the tick follows the 群成员 page's selection
        mCheckBox.setVisibility(mAdapter.showDelBtn ? View.VISIBLE : View.GONE);
        if (mAdapter.showDelBtn) {
            // Casts mContext, so in showDelBtn mode the view must be hosted by
            // GroupMembersManagerActivity. The box is ticked when the anchor's uid is in that
            // activity's mMemberIdList.
            mCheckBox.setChecked(((GroupMembersManagerActivity) mContext).mMemberIdList.contains(mAnchorCard.anchor.uid));
        }

        // Runs last so the follow button reflects the anchor that was just bound.
        initFocusStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == mAttendBtn) {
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
        initFocusStatus();
    }

}
