/*
 * Shows one pending request row: the applicant's avatar, name, time, given amounts, an optional
 * reward line and an optional remark, and lets the current user agree to it or ignore it
 * permanently. initView must run first to bind the child views and click listeners, then setData
 * fills them and stores the content, adapter position and refer string that later clicks rely on.
 * Agree and ignore both send a POST through the inner AgreeOrPassAttend request, which differs
 * only in its pass flag. On success the row is removed from the adapter, a stored pending count is
 * lowered and local broadcasts announce the change; tapping the avatar opens either a live user
 * card or a personal center page.
 */
package com.belvilor.android.general_video.im.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.im.adapter.ApplyAttendAnchorAdapter;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.live.content.ApplyAttendAnchor;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.live.txy.task.ReportUserTask;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ApplyAttendAnchorView extends RelativeLayout implements View.OnClickListener {

    private TextView mName;
    private TextView mApplyTime;
    private TextView mWadiamond;
    private TextView mWaCoin;
    private TextView mAgreeWadiamond;
    private TextView mAgreeApplyAttend;
    private TextView mIgnoreForver;
    private TextView mDescription;
    /**
     * Set by setData and read by the click handlers and the request; it stays null until setData
     * is called.
     */
    private ApplyAttendAnchor.ApplyAttendAnchorContent mContent;
    private ApplyAttendAnchorAdapter mAdapter;
    private String mRefer;
    /**
     * Adapter position captured in setData and passed to removeItem after a successful request, so
     * it must still match this row when the response arrives.
     */
    private int pos;
    private CircleImageView mAnchorPic;
    /**
     * Shared between agree and ignore so repeated taps reuse one progress dialog; every request
     * callback dismisses it if it is showing.
     */
    private ProgressDialog mDialog;
    /**
     * Reason returned by the ignore prompt; it is only sent as remarks when pass is false.
     */
    private String mReason;
    /**
     * Only this constructor sets it; views built from XML through the other two constructors keep
     * it null, so their avatar taps always open PersonalCenterActivity.
     */
    private UserInfo mUserInfo;

    public ApplyAttendAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ApplyAttendAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplyAttendAnchorView(Context context, UserInfo mUserInfo) {
        super(context);
        this.mUserInfo = mUserInfo;
    }

    /**
     * Must be called before setData, which writes to the TextViews looked up here; the same root
     * view supplies every child id.
     */
    public void initView(View mRootView) {
        mName = (TextView) mRootView.findViewById(R.id.name);
        mApplyTime = (TextView) mRootView.findViewById(R.id.apply_time);
        mWadiamond = (TextView) mRootView.findViewById(R.id.wadiamond);
        mWaCoin = (TextView) mRootView.findViewById(R.id.wacoin);
        mDescription = (TextView) mRootView.findViewById(R.id.description);
        mAgreeWadiamond = (TextView) mRootView.findViewById(R.id.agree_wadiamond);
        mAgreeApplyAttend = (TextView) mRootView.findViewById(R.id.agree_apply_attend);
        mIgnoreForver = (TextView) mRootView.findViewById(R.id.ignore);
        mAnchorPic = (CircleImageView) mRootView.findViewById(R.id.pic);
        // Only the agree button, the ignore button and the avatar get listeners; the other views
        // are display only.
        mAgreeApplyAttend.setOnClickListener(this);
        mIgnoreForver.setOnClickListener(this);
        mAnchorPic.setOnClickListener(this);
    }

    /**
     * Every argument is stored even when content is null, but then no view is updated and the row
     * keeps whatever it showed before.
     */
    public void setData(ApplyAttendAnchorAdapter mAdapter, int pos, ApplyAttendAnchor.ApplyAttendAnchorContent content, String refer) {
        this.mContent = content;
        this.pos = pos;
        this.mAdapter = mAdapter;
        this.mRefer = refer;
        if (content != null) {
            // An empty nickname or a non-positive time leaves the previous text in place rather
            // than clearing it.
            if (StringUtil.isNotNull(mContent.nickName)) {
                mName.setText(mContent.nickName);
            }
            if (mContent.time > 0) {
                mApplyTime.setText(DateUtil.formatDate(mContent.time, "MM月dd日 HH:mm"));
            }
            // With no picture address the default user icon is set directly instead of going
            // through the image loader.
            if (StringUtil.isNotNull(mContent.picAddress)) {
                ImageLoaderUtil.loadImage(mContent.picAddress, mAnchorPic, R.drawable.ic_me_user);
            } else {
                mAnchorPic.setImageResource(R.drawable.ic_me_user);
            }
            mWadiamond.setText(CommonUtil.getFilterCount(mContent.giveWadiamond));
            mWaCoin.setText(CommonUtil.getFilterCount(mContent.giveWacoin));
            // A positive amount, for example 50, shows the reward line with 50 inserted; zero or
            // less hides the line entirely.
            if (mContent.wadiamond > 0) {
                mAgreeWadiamond.setVisibility(VISIBLE);
                mAgreeWadiamond.setText("同意将获得" + mContent.wadiamond + "蛙钻");
            } else {
                mAgreeWadiamond.setVisibility(GONE);
            }
            // Hidden first and shown again only when remarks exist, so an earlier remark cannot
            // stay visible for an entry without one.
            mDescription.setVisibility(GONE);
            if (StringUtil.isNotNull(mContent.remarks)) {
                mDescription.setVisibility(VISIBLE);
                mDescription.setText("留言：" + mContent.remarks);
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view == mAgreeApplyAttend) {
            // The first tap creates the dialog through MProgressDialog.dialog; later taps call
            // show only when the existing dialog is not already showing.
            if (mDialog == null) {
                mDialog = MProgressDialog.dialog(getContext(), "处理中");
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
            // True sets pass, so the request is sent as an agreement and no remarks are added.
            new AgreeOrPassAttend(true).start(1, ResultInfoContent.class);
        } else if (view == mIgnoreForver) {
            Analytics.getInstance().event("btncli", "type:ignore");
            // The ignore request is not sent on the tap itself but from the callback handed to
            // ReportUserTask.ignore; the reason is stored first so getPostParams can read it when
            // the request builds its parameters.
            new ReportUserTask().ignore(getContext(), reason -> {
                mReason = reason;
                if (mDialog == null) {
                    mDialog = MProgressDialog.dialog(getContext(), "处理中");
                } else if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                new AgreeOrPassAttend(false).start(1, ResultInfoContent.class);
            });
        } else if (view == mAnchorPic) {
            // Nothing happens without content or with an empty uid.
            if (mContent != null && StringUtil.isNotNull(mContent.uid)) {
                // When the held user info marks a live creator, a user card is loaded; otherwise
                // the personal center page opens with the stored refer string.
                if (mUserInfo != null && mUserInfo.isLiveCreater) {
                    showUserCard(mContent.uid);
                } else {
                    PersonalCenterActivity.invoke(getContext(), mContent.uid, mRefer);
                }
            }
        }
    }

    /**
     * Loads the user's live profile by id and, on success, opens LivePortraitActivity with
     * guardian, live anchor and live ids taken from the hosting activity when there is one.
     */
    private void showUserCard(String sid) {
        UserInfoTask userInfoTask = new UserInfoTask(getContext(), sid, new UserInfoTask.LiveUserInfoListener() {
            @Override
            public void getUserInfoSuccess(LiveUserInfoContent userResult) {
                if (null != userResult && null != userResult.anchor) {
                    try {
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        // The card is opened only when the session user's isSidUser returns false;
                        // otherwise the loaded result is dropped.
                        if (!userInfo.isSidUser()) {
                            String mGuardUid = "";
                            String mLiveAnchorUid = "";
                            Live mLive = null;
                            if (getContext() instanceof AvLiveActivity) {
                                // The current live is read only when this view lives in an AvLiveActivity.
                                mLive = ((AvLiveActivity) getContext()).getLive();
                            }
                            // Guardian uid and anchor uid default to empty strings, so a missing
                            // live or missing ids still produce a valid call.
                            if (mLive != null) {
                                if (mLive.guardianship != null) {
                                    if (StringUtil.isNotNull(mLive.guardianship.uid)) {
                                        mGuardUid = mLive.guardianship.uid;
                                    }
                                }
                                if (StringUtil.isNotNull(mLive.uid)) {
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }
                            // The live id is an empty string when no live was found; the last flag
                            // comes from the session user, not from mUserInfo.
                            LivePortraitActivity.invoke(getContext(), userResult.anchor, mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            public void getUserInfoFail() {

            }
        });
        userInfoTask.start(LiveUserInfoContent.class);
    }


    /**
     * One POST request whose pass flag selects agree (true) or permanent ignore (false); its
     * callbacks read the outer view's dialog, content, adapter and position.
     */
    private class AgreeOrPassAttend extends GsonRequestWrapper<ResultInfoContent> {

        private boolean pass;

        private AgreeOrPassAttend(boolean pass) {
            this.pass = pass;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            if (mContent != null && StringUtil.isNotNull(mContent.uid)) {
                // fuid is omitted when content or its uid is missing, yet the request is still
                // built and sent.
                data.put("fuid", mContent.uid);
            }
            data.put("pass", pass + "");
            if (!pass) {
                if (StringUtil.isNotNull(mReason)) {
                    data.put("remarks", mReason);
                }
            }
            PostParams.generalPubParams(data);
            return data;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().AGREE_OR_PASS_APPLY;
        }

        @Override
        protected void onAuthFailure(int errorType) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            if (!NetworkUtil.isConnected(getContext())) {
                CommonUtil.showToast(getContext(), "网络未连接", Toast.LENGTH_SHORT);
            } else {
                if (pass) {
                    CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
                } else {
                    CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onError(int errorType, VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            if (!NetworkUtil.isConnected(getContext())) {
                CommonUtil.showToast(getContext(), "网络未连接", Toast.LENGTH_SHORT);
            } else {
                if (pass) {
                    CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
                } else {
                    CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            if (content != null) {
                if (content.success) {
                    if (pass) {
                        // The toast mentions the reward amount only when it is positive.
                        CommonUtil.showToast(getContext(), mContent.wadiamond > 0 ? "可以与TA私聊了，充值账户中增加" + mContent.wadiamond + "蛙钻！" : "可以与TA私聊了", Toast.LENGTH_SHORT);
                    }
                    // Lowers the stored count by one but never below zero: 3 becomes 2, while 0
                    // stays 0.
                    PrefsUtil.saveCommonIntPrefs("sp_apply_count", PrefsUtil.getCommonIntPrefs("sp_apply_count", 0) > 0 ? PrefsUtil.getCommonIntPrefs("sp_apply_count", 0) - 1 : 0);
                    if (mAdapter != null) {
                        // Removes the row at the position given in setData.
                        mAdapter.removeItem(pos);
                    }
                    if (pass) {
                        if (mContent != null) {
                            // The applicant is added as a friend through ImUserInfoManager, which
                            // is handed the uid, nickname and picture.
                            ImFriend friend = new ImFriend();
                            friend.uid = mContent.uid;
                            friend.nickName = mContent.nickName;
                            friend.picAddress = mContent.picAddress;
                            ImUserInfoManager.getInstance().addFriendAndSendMsg(friend);
                        }
                        // Receivers of this broadcast get an Anchor built from the same applicant,
                        // marked as both friend and followed.
                        Intent intent = new Intent("attend_receiver");
                        Anchor anchor = new Anchor();
                        anchor.uid = mContent.uid;
                        anchor.nickName = mContent.nickName;
                        anchor.picAddress = mContent.picAddress;
                        anchor.isFriend = true;
                        anchor.isFocus = true;
                        intent.putExtra("extra_anchor", anchor);
                        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                    }
                    // Sent after both agree and ignore so listeners can refresh the pending count
                    // that was just lowered.
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_apply_count_change"));
                } else {
                    // A message from the server takes priority; the generic agree or ignore retry
                    // text is shown only when it is empty.
                    if (StringUtil.isNotNull(content.msg)) {
                        CommonUtil.showToast(getContext(), content.msg, Toast.LENGTH_SHORT);
                    } else {
                        if (pass) {
                            CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
                        } else {
                            CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
                        }
                    }

                }
            } else {
                if (pass) {
                    CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
                } else {
                    CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        }
    }

}
