/*
 * Shows an anchor's verification or star badge and a live marker, and makes the whole view a
 * shortcut into that anchor's live room. setLive fills the badge and stores the anchor and live
 * record, and onClick reads that stored state later. A tap acts only while the stored live is in
 * status 100, and it goes to the live room or, if there is no logged-in user or guest info, to
 * login.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.GuestInfoManager;

/**
 * 个人中心星级视图，点击查看直播
 */
public class PersonalStartLevelView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout mStarLevelLayout;
    private ImageView mStarLevelImg;
    private TextView mStartLevelTv;
    private TextView mLiveFlagTv;

    private Anchor mAnchor;
    private Live mLive;
    /**
     * Set only by the (Context, String) constructor; the layout-inflated constructors leave it
     * null, and it is then passed on as null.
     */
    private String mRefer;

    public PersonalStartLevelView(Context context, String refer) {
        super(context);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        findView();
        // The view itself is the click target, so the badge, text and live flag all react to a tap
        // on any part of it.
        setOnClickListener(this);
        this.mRefer = refer;
    }

    public PersonalStartLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        findView();
        setOnClickListener(this);
    }

    @TargetApi(11)
    public PersonalStartLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        findView();
        setOnClickListener(this);
    }

    private void findView() {
        mStarLevelLayout = (RelativeLayout) findViewById(R.id.rlayout_star_lever);
        mStarLevelImg = (ImageView) findViewById(R.id.img_star_level);
        mStartLevelTv = (TextView) findViewById(R.id.tv_star_level);
        mLiveFlagTv = (TextView) findViewById(R.id.tv_live_flag);
    }

    public void setLive(Anchor anchor, Live live) {
        // A null anchor returns before mLive is touched, so an earlier live record stays
        // clickable.
        if (anchor == null) {
            return;
        }
        mAnchor = anchor;
        mLive = live;
        mStarLevelLayout.setVisibility(View.VISIBLE);
        mStarLevelImg.setVisibility(View.VISIBLE);
        // A star level of 0 shows the generic verified icon; any other value is turned into a
        // drawable by LiveUtil.getStarGradeSourceId.
        if (mAnchor.starLevel == 0) {
            mStarLevelImg.setImageResource(R.drawable.ic_live_v);
            mStartLevelTv.setText("主播已认证");
        } else {
            mStarLevelImg.setImageResource(LiveUtil.getStarGradeSourceId(anchor.starLevel));
            mStartLevelTv.setText("闪耀主播");
        }
        // 100 表示正在直播
        if (mLive != null && mLive.liveStatus == 100) {
            mLiveFlagTv.setVisibility(View.VISIBLE);
        } else {
            mLiveFlagTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view's own listener is registered, so this check matches every click it
        // receives.
        if (v == this) {
            if (mLive != null && mLive.liveStatus == 100) {
                // Either a session login or stored guest info is enough to enter; with neither,
                // the user is sent to login with the common tip.
                if (Session.getInstance().isLogined() || GuestInfoManager.getInstance().getGuestInfo() != null) {
                    // Attaches the current anchor to the live object before it is handed to the
                    // live activity.
                    mLive.anchor = mAnchor;
                    // The second argument is true when the live's uid belongs to the current
                    // session user.
                    AvLiveActivity.invoke((BaseActivity) getContext(), Session.getInstance().isCurrentUser(mLive.uid), mLive, mRefer, 0);
                } else {
                    LoginControllerActivity.invoke((BaseActivity) getContext(), 0, mRefer, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
                }
            }
        }
    }
}
