/*
 * A row view for one agent member shows the avatar, name, invite count and a follow button.
 * initView binds child views from a given root and registers this view as their click listener, so
 * it must run before setData or any tap. setData stores the anchor and refer that the click
 * handlers reuse. Tapping the avatar or the row fetches the user's info and opens the portrait
 * page. Tapping follow runs the attend task and then restyles the button from the anchor's isFocus
 * flag.
 */
package com.belvilor.android.general_video.popwindow.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class AgentMemberView extends RelativeLayout implements View.OnClickListener {
    private CircleImageView mPortrait;
    private View mAgentMemberView;
    private TextView mMemberName, mMemberAttention, mInviteCount;
    /**
     * Set by setData and read by both click paths and by updateAttendStatus.
     */
    private Anchor mAnchor;
    private String mRefer;
    /**
     * Only the one-argument constructor sets this; with the other constructors it stays null, and
     * the portrait flow then passes empty guardian and anchor uids and an empty lsid.
     */
    private Context mContext;

    public AgentMemberView(Context context) {
        super(context);
        mContext = context;
    }

    public AgentMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgentMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up views in the given root rather than in this layout, so the root must contain all
     * five ids.
     */
    public void initView(View root) {
        mPortrait = (CircleImageView) root.findViewById(R.id.portrait);
        mMemberName = (TextView) root.findViewById(R.id.member_name);
        mMemberAttention = (TextView) root.findViewById(R.id.attention);
        mInviteCount = (TextView) root.findViewById(R.id.invite_count);
        mAgentMemberView = root.findViewById(R.id.agent_member_view);

        mPortrait.setOnClickListener(this);
        mMemberAttention.setOnClickListener(this);
        mAgentMemberView.setOnClickListener(this);
    }


    /**
     * A null anchor or empty fields leave the previous name and count in place; without a picture
     * the avatar shows the default one.
     */
    public void setData(Anchor anchor, String refer, Live live) {
        // Stores refer and anchor even when anchor is null, so a later tap does nothing until a
        // non-null anchor is set.
        mRefer = refer;
        mAnchor = anchor;
        if (anchor != null) {
            if (StringUtil.isNotNull(anchor.picAddress)) {
                ImageLoaderUtil.loadImage(anchor.picAddress, mPortrait);
            } else {
                mPortrait.setImageResource(R.drawable.ic_me_user);
            }
            // The follow button is hidden for guests and for the signed-in user's own entry;
            // otherwise it is shown and styled from isFocus.
            if (anchor.isGuest) {
                mMemberAttention.setVisibility(GONE);
            } else {
                if (Session.getInstance().isCurrentUser(anchor.uid)) {
                    mMemberAttention.setVisibility(GONE);
                } else {
                    mMemberAttention.setVisibility(VISIBLE);
                    updateAttendStatus();
                }
            }

            if (StringUtil.isNotNull(anchor.nickName)) {
                mMemberName.setText(anchor.nickName);
            }

            // The gate is wadiamond, but the displayed number is num; for example num 5 puts 5
            // into the invite text.
            if(anchor.wadiamond>=0){
                mInviteCount.setText("为您邀请"+String.valueOf(anchor.num)+"用户");
            }
        }
    }

    /**
     * Routes taps: the avatar or the row opens the portrait page, and the follow button runs the
     * attend task.
     */
    @Override
    public void onClick(View v) {

        if (v == mPortrait || v == mAgentMemberView) {
            if (mAnchor != null) {
                UserInfo userInfo = null;
                // If the session throws IllegalUserException, userInfo stays null and the tap does
                // nothing.
                try {
                    userInfo = Session.getInstance().getUserInfo();
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
                if (userInfo != null) {
                    UserInfo finalUserInfo = userInfo;
                    UserInfoTask userInfoTask=new UserInfoTask(getContext(), mAnchor.uid, new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoFail() {
                            // On failure the page opens with the cached mAnchor and the
                            // isLiveCreater value read before the request.
                            String guardianUid = "";
                            String anchorUid = "";
                            Live live = null;
                            if(mContext!=null){
                                // The live is read from the hosting AvLiveActivity, and the
                                // guardian and anchor uids are left empty when that live lacks
                                // them.
                                live = ((AvLiveActivity) mContext).getLive();
                            }
                            if (live != null) {
                                if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                    guardianUid = live.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(live.uid)) {
                                    anchorUid = live.uid;
                                }
                            }
                            LivePortraitActivity.invoke(getContext(), mAnchor, guardianUid, anchorUid, live == null ? "" : live.lsid, finalUserInfo.isLiveCreater, mRefer, "audience");
                        }

                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent content) {
                            // On success the fetched anchor is used, but only when the session
                            // user is not an sid user; any exception is logged and no page opens.
                            if(content!=null&&content.anchor!=null) {
                                try {
                                    UserInfo userInfo = Session.getInstance().getUserInfo();
                                    if (!userInfo.isSidUser()) {
                                        String guardianUid = "";
                                        String anchorUid = "";
                                        Live live = null;
                                        if(mContext!=null){
                                            live = ((AvLiveActivity) mContext).getLive();
                                        }
                                        if (live != null) {
                                            if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                                guardianUid = live.guardianship.uid;
                                            }
                                            if (StringUtil.isNotNull(live.uid)) {
                                                anchorUid = live.uid;
                                            }
                                        }
                                        LivePortraitActivity.invoke(getContext(), content.anchor, guardianUid, anchorUid, live == null ? "" : live.lsid, userInfo.isLiveCreater, mRefer, "audience");
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        }
                    });
                    userInfoTask.start(LiveUserInfoContent.class);

                }
            }
        } else if (v == mMemberAttention) {//关注
            if(mAnchor!=null) {
                AttendMediaTask mAttendTask = new AttendMediaTask();
                // After a successful attend, the button is restyled from mAnchor.isFocus.
                mAttendTask.doAction(getContext(), mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {
                    @Override
                    public void onAttendMediaSuccess() {
                        updateAttendStatus();
                    }
                });
            }
        }

    }

    /**
     * Needs a non-null mAnchor: it shows the attended text and selected background when isFocus is
     * true, and the attend text on the plain background otherwise.
     */
    public void updateAttendStatus() {
        if (mAnchor.isFocus) {
            mMemberAttention.setText(R.string.app_btn_attended);
            mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mMemberAttention.setText(R.string.app_btn_attend);
            mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_white));
            mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }
}
