/*
 * Shows the anchor's header in a live room: avatar, nickname, star grade, a fans count and a
 * follow button, all filled from a Live passed to setLive. Tapping the avatar sends a logged-out
 * viewer to login; otherwise it fetches the anchor's profile with UserInfoTask and opens
 * LivePortraitActivity, on success or failure alike. Tapping follow likewise asks for login first,
 * then runs AttendMediaTask and redraws the button when it calls back. The click handlers read
 * mLive.anchor, so setLive must have stored a Live with an anchor before either view is tapped.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class LiveUserHeader extends RelativeLayout implements View.OnClickListener {

    /**
     * Views below are bound once in init from the live_user_header layout and never rebound.
     */
    private CircleImageView mAnchorIcon;
    private TextView mAnchorNickName;
    private TextView mLiveFans;
    private TextView mAttendAnchor;
    /**
     * Source tag passed on to login, the portrait screen and the follow task; set by setLive.
     */
    private String mSourceRefer;
    private Live mLive;
    private AvLiveActivity mActivity;
    private ImageView mStarGradeIv;
    /**
     * Last count given to updateFansCount, returned by getFocusCount so callers can adjust it by
     * one and redraw.
     */
    private int mFansCount;
    /**
     * Set to true on an avatar tap by a logged-in viewer and never cleared here; callers read and
     * reset it.
     */
    public boolean isClickPortrait;

    public LiveUserHeader(Context context) {
        super(context);
        init();
    }

    @TargetApi(11)
    public LiveUserHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LiveUserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cast requires the hosting context to be an AvLiveActivity; any other context throws
        // ClassCastException during construction.
        mActivity = (AvLiveActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.live_user_header, this);
        mAnchorIcon = (CircleImageView) findViewById(R.id.iv_login_icon);
        mAnchorNickName = (TextView) findViewById(R.id.tv_live_name);
        mLiveFans = (TextView) findViewById(R.id.tv_live_focus);
        mAttendAnchor = (TextView) findViewById(R.id.tv_live_follow);
        mStarGradeIv = (ImageView) findViewById(R.id.iv_star_grade);
        mAnchorIcon.setOnClickListener(this);
        mAttendAnchor.setOnClickListener(this);
    }

    public void setLive(Live live, boolean isLiveCreater, String refer) {
        // A null live or anchor leaves every view and the stored mLive, mSourceRefer as they were.
        if (live == null || live.anchor == null) {
            return;
        }
        mSourceRefer = refer;
        mLive = live;
        mAnchorNickName.setText(live.anchor.nickName);
        ImageLoaderUtil.loadImage(live.anchor.picAddress, mAnchorIcon);
        updateFansCount(live.anchor.fansCount);
        // The anchor viewing their own room never sees the follow button; everyone else gets it
        // from the anchor's isFocus flag.
        if (isLiveCreater) {
            mAttendAnchor.setVisibility(View.GONE);
        } else {
            setAttendLiveStatus(live.anchor);
        }
        initAnchorStarGrade(live.anchor);
    }

    private void initAnchorStarGrade(Anchor anchor) {
        // A null anchor or level 0 hides the badge; any other level is mapped to a drawable by
        // LiveUtil.getStarGradeSourceId.
        if (anchor == null || anchor.starLevel == 0) {
            mStarGradeIv.setVisibility(View.GONE);
        } else {
            mStarGradeIv.setVisibility(View.VISIBLE);
            mStarGradeIv.setImageResource(LiveUtil.getStarGradeSourceId(anchor.starLevel));
        }
    }

    public void updateFansCount(int fansCount) {
        this.mFansCount = fansCount;
        // The shown text is the value from CommonUtil.getFilterCount followed by a fixed suffix;
        // the raw number is kept in mFansCount.
        mLiveFans.setText(CommonUtil.getFilterCount(fansCount) + "关注");
    }

    public int getFocusCount() {
        return mFansCount;
    }

    public void setAttendLiveStatus(Anchor anchor) {
        // Once followed, the button is hidden; the greyed text, colour and background are still
        // set, so making it visible again elsewhere shows the followed style.
        if (anchor != null && anchor.isFocus) {
            mAttendAnchor.setVisibility(View.GONE);
            mAttendAnchor.setTextColor(getResources().getColor(R.color.color_50_white));
            mAttendAnchor.setText(R.string.app_btn_attended);
            mAttendAnchor.setBackgroundResource(R.drawable.live_bg_attention_circle_btn_dis);
        } else {
            mAttendAnchor.setVisibility(View.VISIBLE);
            mAttendAnchor.setText(R.string.app_btn_attend);
            mAttendAnchor.setTextColor(getResources().getColor(R.color.white));
            mAttendAnchor.setBackgroundResource(R.drawable.live_bg_attention_circle_btn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAnchorIcon) {
            // Logged-out viewers go to the login screen carrying the refer, the Live and a common
            // login tip instead of opening the profile.
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke((Activity) getContext(), 0,
                        mSourceRefer, mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "anchor");
            } else {
                isClickPortrait = true;
                UserInfo userInfo = null;
                // If the session throws, userInfo stays null and the tap does nothing beyond
                // setting isClickPortrait.
                try {
                    userInfo = Session.getInstance().getUserInfo();
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
                if (userInfo != null) {
                    // Captured for the failure callback, which uses this snapshot's isLiveCreater
                    // rather than re-reading the session.
                    UserInfo finalUserInfo = userInfo;
                    // Looks up the anchor by the uid from the Live given to setLive; the result
                    // decides which anchor object the portrait screen receives.
                    UserInfoTask userInfoTask = new UserInfoTask(getContext(), mLive.anchor.uid, new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoFail() {
                            // Guard uid and room anchor uid default to empty strings when the
                            // activity's Live or its guardianship has none.
                            String mGuardUid = "";
                            String mLiveAnchorUid = "";
                            // Reads the activity's current Live, shadowing the field, so the
                            // portrait screen gets the room's latest guardianship and lsid.
                            Live mLive = mActivity.getLive();
                            if (mLive != null) {
                                if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                    mGuardUid = mLive.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(mLive.uid)) {
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }
                            // On failure the portrait still opens, using the room's own anchor
                            // object, or null and an empty lsid when the activity has no Live.
                            LivePortraitActivity.invoke(getContext(), mLive == null ? null : mLive.anchor, mGuardUid, mLiveAnchorUid,
                                    mLive == null ? "" : mLive.lsid, finalUserInfo.isLiveCreater, mSourceRefer, "anchor");
                        }

                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                            // A response without an anchor opens nothing.
                            if (liveUserInfoContent == null || liveUserInfoContent.anchor == null) {
                                return;
                            }
                            UserInfo userInfo = null;
                            try {
                                userInfo = Session.getInstance().getUserInfo();
                                // Session users for which isSidUser is true get no portrait
                                // screen; any exception in this block, including a null session
                                // user, is only logged.
                                if (!userInfo.isSidUser()) {
                                    String mGuardUid = "";
                                    String mLiveAnchorUid = "";
                                    Live mLive = mActivity.getLive();
                                    if (mLive != null) {
                                        if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                            mGuardUid = mLive.guardianship.uid;
                                        }
                                        if (StringUtil.isNotNull(mLive.uid)) {
                                            mLiveAnchorUid = mLive.uid;
                                        }
                                    }
                                    LivePortraitActivity.invoke(getContext(), liveUserInfoContent.anchor, mGuardUid, mLiveAnchorUid,
                                            mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mSourceRefer, "anchor");
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    });
                    userInfoTask.start(LiveUserInfoContent.class);
                }
            }
        } else if (v == mAttendAnchor) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke((Activity) getContext(), 0,
                        mSourceRefer, mLive, WaquApplication.getInstance().getString(R.string.login_tip_attention_anchor), "anchor");
            } else {
                //去掉聊天框中的引导关注
                if (mActivity.getLiveHallFragment() != null) {
                    mActivity.getLiveHallFragment().removeNoticeAttend();
                }
                // Passes both this header's refer and the activity's refer to the follow task.
                new AttendMediaTask().doAction(getContext(), mLive.anchor, mSourceRefer, mActivity.getSourceRefer(), new AttendMediaTask.AttendMeidiaCallBack() {
                    @Override
                    public void doAfterAttend() {
                        // Redraws from mLive.anchor, so the button shows whatever isFocus holds on
                        // that object when the task calls back.
                        setAttendLiveStatus(mLive.anchor);
                    }
                });
            }
        }
    }
}
