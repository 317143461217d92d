/*
 * Base row for the anchor and fan lists: it inflates one shared item layout, holds its child views
 * for subclasses, and draws the follow button from the bound anchor's state. Each constructor ends
 * in init, which finds every child view and then calls the overridable setListener hook.
 * Subclasses bind data in setCardContent, store the card in mAnchorCard, and then call
 * initFocusStatus, which reads that field. The level label and the coin/diamond row start hidden
 * on every bind through the base setCardContent.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public abstract class AbstractLiveAnchorView extends AbstractCard<AnchorContent.AnchorCard> {

    protected CircleImageView mAvatar;
    protected TextView mNickName;
    protected TextView mReceiveCount;
    protected TextView mSendDiamondCount;
    protected TextView mOnLiveTv;
    protected TextView mAttendBtn;
    protected TextView mUserLevelTv;
    protected View mWaCoinDiamondLv;
    protected CheckBox mCheckBox;


    protected int mPos;
    protected AnchorContent.AnchorCard mAnchorCard;
    /**
     * Set only by the adapter constructor. It is null when the view comes from XML through the
     * AttributeSet constructor.
     */
    protected LiveFansAdapter mAdapter;

    public AbstractLiveAnchorView(Context context, String refer, LiveFansAdapter adapter) {
        super(context, refer);
        // Assigned before init runs, so a setListener override can already read the adapter's
        // flags.
        mAdapter = adapter;
        init();
    }

    public AbstractLiveAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_fans_item_view, this);
        mWaCoinDiamondLv = findViewById(R.id.lv_user_coin_diamond);
        mAvatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        mNickName = (TextView) findViewById(R.id.tv_user_nickname);
        mUserLevelTv = (TextView) findViewById(R.id.tv_user_level);
        mSendDiamondCount = (TextView) findViewById(R.id.tv_user_send_out);
        mReceiveCount = (TextView) findViewById(R.id.tv_user_receive);
        mAttendBtn = (TextView) findViewById(R.id.tv_attention_user);
        mCheckBox = (CheckBox) findViewById(R.id.cb_group_member);
        mOnLiveTv = (TextView) findViewById(R.id.tv_on_live);
        // Runs last in init because overrides attach listeners to the views found just above. It
        // runs inside the constructor, before any subclass field initialisers.
        setListener();
    }

    /**
     * Hook with no listeners by default.
     */
    public void setListener() {
    }

    @Override
    public void setCardContent(AnchorContent.AnchorCard card, int position, ViewGroup viewGroup) {
        // Stores only the position. The card itself is stored by subclasses, so mAnchorCard stays
        // null until one of them does.
        mPos = position;
        mUserLevelTv.setVisibility(View.GONE);
        mWaCoinDiamondLv.setVisibility(View.GONE);
    }

    /**
     * Returns early until a card with an anchor has been bound. Being a mutual friend takes
     * precedence over isFocus. This method only hides the button, for the current user's own row,
     * so callers make it VISIBLE before calling.
     */
    public void initFocusStatus() {
        if (mAttendBtn == null || mAnchorCard == null || mAnchorCard.anchor == null) {
            return;
        }

        if (Session.getInstance().isCurrentUser(mAnchorCard.anchor.uid)) {
            mAttendBtn.setVisibility(View.GONE);
            return;
        }
        if (mAnchorCard.anchor.isFriend) {
            // Mutual-follow label, drawn with the same colour and background as the followed
            // state.
            mAttendBtn.setText("互相关注");
            mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else if (mAnchorCard.anchor.isFocus) {
            mAttendBtn.setText(R.string.app_btn_attended);
            mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mAttendBtn.setText(R.string.app_btn_attend);
            mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }
}
