/*
 * Row for a ranking by diamonds contributed: it binds the avatar, nickname, level and, when the
 * adapter allows, the anchor's contributed diamonds with a diamond icon. Only the follow button
 * and the row itself respond to taps. Following goes through AttendMediaTask, and success redraws
 * the button.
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
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;

public class CardLiveDiamondView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

    public CardLiveDiamondView(Context context, String refer, LiveFansAdapter adapter) {
        super(context, refer, adapter);
    }

    public CardLiveDiamondView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener() {
        // No listener is set on mOnLiveTv, so the on-live label does nothing here.
        mAttendBtn.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
        if (anchorCard == null || anchorCard.anchor == null) {
            return;
        }

        mAnchorCard = anchorCard;
        setValue();
    }

    private void setValue() {
        ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
        mNickName.setText(mAnchorCard.anchor.nickName);
        mUserLevelTv.setText("Lv." + String.valueOf(mAnchorCard.anchor.level <= 0 ? 1 : mAnchorCard.anchor.level));
        mAttendBtn.setVisibility(View.VISIBLE);
        // mSendDiamondCount is left untouched by this row.
        mReceiveCount.setVisibility(View.GONE);

        if (mAdapter.showWaCoin) {
            mReceiveCount.setVisibility(View.VISIBLE);
            // The "贡献" label shows outWadiamond, with ic_diamond set as the right-hand compound
            // drawable.
            mReceiveCount.setText("贡献" + CommonUtil.getFilterCount(mAnchorCard.anchor.outWadiamond));
            mReceiveCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_diamond, 0);
        }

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
        }
    }

    @Override
    public void onAttendMediaSuccess() {
        initFocusStatus();
    }

}
