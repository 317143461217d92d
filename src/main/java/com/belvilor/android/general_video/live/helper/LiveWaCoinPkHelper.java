/*
 * Drives the live room's coin PK interface. showPkStatusView pushes each incoming state to the
 * screen first and then merges it into mLiveWaCoinPk, where a field of -1 means "keep the old
 * value". On screen, nextStatus sets the status icon (room creator only), and pkStatus 0, 1 or 2
 * picks the countdown dialog, the in-room PK view or the result dialog. A tap on the icon reads
 * the stored nextStatus to open either the sign-up dialog or the cancel dialog. Cancelling sends a
 * request behind a progress dialog and applies the nextStatus the server returns.
 */
package com.belvilor.android.general_video.live.helper;

import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.model.LiveWaCoinPk;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.live.txy.view.LivePkInView;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.ui.widget.LivePkPreparedDialog;
import com.belvilor.android.general_video.ui.widget.LivePkResultDialog;
import com.belvilor.android.general_video.ui.widget.LivePkSignDialog;

/**
 * 直播Pk辅助类
 */
public class LiveWaCoinPkHelper {

    private AvLiveActivity mActivity;
    /**
     * Merged latest PK state. It is null until the first showPkStatusView call, and
     * setNextPkIvClick does nothing until then.
     */
    private LiveWaCoinPk mLiveWaCoinPk;
    private ImageView mPkStatusIv;
    /**
     * Created on the first pkStatus 1 update, added to the hall fragment's PK layout, and reused
     * afterwards.
     */
    private LivePkInView mLivePkInView;
    private LivePkPreparedDialog mLivePkPreparedDialog;
    private LivePkResultDialog mLiveResultDialog;
    private ProgressDialog mPkCancelProBar;
    private CommonDialog canclePkDialog;
    private CommonDialog noPkDialog;

    private LivePkSignDialog mLivePkSignDialog;

    public LiveWaCoinPkHelper(AvLiveActivity activity, ImageView pkStatusIv) {
        mActivity = activity;
        mPkStatusIv = pkStatusIv;
    }

    /**
     * nextStatus 1 opens the sign-up dialog and 2 opens the cancel dialog; 0, 3, 4 and -1 do
     * nothing.
     */
    public void setNextPkIvClick() {
        if (mLiveWaCoinPk != null) {
            if (mLiveWaCoinPk.nextStatus == 1) {//开启
                showPkSignDialog();
            } else if (mLiveWaCoinPk.nextStatus == 2) {//已报名
                showCanclePkDialog();
            }
        }
    }

    public void showPkStatusView(LiveWaCoinPk liveWaCoinPk) {
        if (liveWaCoinPk != null) {
            // The screen is updated from the raw incoming object, -1 values included.
            // updatePkNextStatus ignores a -1 nextStatus, and a -1 pkStatus matches no branch.
            updatePkStatusView(liveWaCoinPk);
            if (mLiveWaCoinPk == null) {
                mLiveWaCoinPk = liveWaCoinPk;
            } else {
                // Example: stored nextStatus 2 and pkStatus 1, incoming -1 and -1. The incoming
                // object becomes the stored one and is given nextStatus 2 and pkStatus 1.
                if (liveWaCoinPk.nextStatus == -1) {//不更新报名状态
                    int orignNextStatus = mLiveWaCoinPk.nextStatus;
                    int orignPkStatus = mLiveWaCoinPk.pkStatus;
                    mLiveWaCoinPk = liveWaCoinPk;
                    mLiveWaCoinPk.nextStatus = orignNextStatus;
                    if (liveWaCoinPk.pkStatus == -1) {//不更新PK状态
                        mLiveWaCoinPk.pkStatus = orignPkStatus;
                    }
                } else {
                    // Here the incoming nextStatus is kept as sent; only a -1 pkStatus is restored
                    // from the old state.
                    int orignPkStatus = mLiveWaCoinPk.pkStatus;
                    mLiveWaCoinPk = liveWaCoinPk;
                    if (liveWaCoinPk.pkStatus == -1) {//不更新PK状态
                        mLiveWaCoinPk.pkStatus = orignPkStatus;
                    }
                }
            }
        }
    }

    private void updatePkStatusView(LiveWaCoinPk liveWaCoinPk) {
        if (liveWaCoinPk != null) {
            updatePkNextStatus(liveWaCoinPk.nextStatus);
            // Each branch closes the other PK interface pieces, so only the one matching the
            // current pkStatus stays up.
            if (liveWaCoinPk.pkStatus == 2) {//pk结束
                showPkResultDialog(liveWaCoinPk);
                if (mLivePkInView != null) {
                    mLivePkInView.stopLivePk();
                }
                if (mLivePkPreparedDialog != null) {
                    mLivePkPreparedDialog.hidDialog();
                }
            } else if (liveWaCoinPk.pkStatus == 0) {//pk倒计时
                showPkPreparedDialog(liveWaCoinPk);
                if (mLivePkInView != null) {
                    mLivePkInView.stopLivePk();
                }
                if (mLiveResultDialog != null) {
                    mLiveResultDialog.hidDialog();
                }
                //发送pk前公屏信息
                if (mActivity.getLiveHallFragment() != null) {
                    mActivity.getLiveHallFragment().sendPrePkWabi();
                }
            } else if (liveWaCoinPk.pkStatus == 1) {//pk开启
                if (mLivePkPreparedDialog != null) {
                    mLivePkPreparedDialog.hidDialog();
                }
                if (mLiveResultDialog != null) {
                    mLiveResultDialog.hidDialog();
                }
                if (mLivePkInView != null) {
                    mLivePkInView.setVisibility(View.VISIBLE);
                    mLivePkInView.setPkInfo(liveWaCoinPk);
                } else if (mActivity.getLiveHallFragment() != null && mActivity.getLiveHallFragment().getPkRedPkgLayout() != null) {
                    mLivePkInView = new LivePkInView(mActivity);
                    mLivePkInView.setPkHelp(this);
                    mActivity.getLiveHallFragment().getPkRedPkgLayout().addView(mLivePkInView);
                    mLivePkInView.setPkInfo(liveWaCoinPk);
                }
            }
        }
    }

    /**
     * 点击pk图标弹出pk报名框
     */
    private void showPkSignDialog() {
        // The sign-up dialog is built once with this helper and reused on every tap.
        if (mLivePkSignDialog == null) {
            mLivePkSignDialog = new LivePkSignDialog(mActivity, LiveWaCoinPkHelper.this);
        }
        mLivePkSignDialog.getPkSignTime();
    }

    private void showPkPreparedDialog(LiveWaCoinPk liveWaCoinPk) {
        if (mLivePkPreparedDialog == null) {
            mLivePkPreparedDialog = new LivePkPreparedDialog(mActivity);
        }
        mLivePkPreparedDialog.showDialog(liveWaCoinPk);
    }

    /**
     * pk最后没有主播时弹出提示信息
     */
    private void showNoPkDialog() {
        if (noPkDialog == null) {
            noPkDialog = new CommonDialog(mActivity);
        }
        noPkDialog.setMessage("本场没有匹配上符合要求的主播，下场会被优先匹配哦！");
        // The listener is set again on every show; the dialog object itself is reused.
        noPkDialog.setPositiveListener("确认", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                noPkDialog.hideDialog();
            }
        });
        noPkDialog.showDialog();
    }

    /**
     * 报名图标点击弹出确定是否取消报名对话框
     */
    private void showCanclePkDialog() {
        if (canclePkDialog == null) {
            canclePkDialog = new CommonDialog(mActivity);
        }
        canclePkDialog.setTitle("要取消匹配吗？");
        canclePkDialog.setMessage("蛙币PK中获得的蛙币可以兑换更多收益蛙钻哦~");
        // Only the "cancel match" button sends the cancel request; "keep waiting" just closes the
        // dialog.
        canclePkDialog.setCancelListener("取消匹配", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canclePkDialog.hideDialog();
                cancelLivePk();
            }
        });
        canclePkDialog.setPositiveListener("继续等待", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canclePkDialog.hideDialog();
            }

        });
        canclePkDialog.showDialog();
    }

    /**
     * 弹出pk结果对话框
     */
    private void showPkResultDialog(LiveWaCoinPk liveWaCoinPk) {
        // Without both anchors no result dialog appears, but the caller still stops the in-room
        // view and the countdown dialog.
        if (liveWaCoinPk == null || liveWaCoinPk.curAnchor == null || liveWaCoinPk.pkAnchor == null) {
            return;
        }
        if (mLiveResultDialog == null) {
            mLiveResultDialog = new LivePkResultDialog(mActivity);
        }
        mLiveResultDialog.showDialog(liveWaCoinPk);

    }

    public void updatePkNextStatus(int nextStatus) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Only the room creator gets here. For other users the icon never changes and the stored
        // nextStatus is not written by this method.
        if (userInfo == null || !userInfo.isLiveCreater) {
            return;
        }
        // -1 means no change, matching the merge rule in showPkStatusView.
        if (nextStatus != -1) {
            if (nextStatus == 4) {//没有匹配上弹出对话框
                showNoPkDialog();
            }
            // Keeps the stored state in step with the icon, so the next tap opens the right
            // dialog.
            if (mLiveWaCoinPk != null) {
                mLiveWaCoinPk.nextStatus = nextStatus;
            }
            // The icon is made visible first and hidden again only for 0. A value above 4 leaves
            // it visible with its previous image.
            mPkStatusIv.setVisibility(View.VISIBLE);
            if (nextStatus == 0) {//不显示
                mPkStatusIv.setVisibility(View.GONE);
            } else if (nextStatus == 1) {//显示开启
                mPkStatusIv.setImageResource(R.drawable.ic_pk_start);
            } else if (nextStatus == 2) {//显示已报名
                mPkStatusIv.setImageResource(R.drawable.ic_pk_singed);
            } else if (nextStatus == 3 || nextStatus == 4) {//显示备用状态
                mPkStatusIv.setImageResource(R.drawable.ic_pk_prepared);
            }
        }
    }

    /**
     * 取消报名
     */
    private void cancelLivePk() {
        // The progress dialog goes up before the request, and each callback below takes it down.
        showProDialog();
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_PK_CANCEL_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams();
            }

            @Override
            protected void onAuthFailure(int status) {
                hideProDialog();
                CommonUtil.showToast("取消失败,请重试");
            }

            @Override
            protected void onError(int status, VolleyError error) {
                hideProDialog();
                CommonUtil.showToast("取消失败,请重试");
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                hideProDialog();
                if (response == null) {
                    CommonUtil.showToast("取消失败,请重试");
                } else {
                    if (response.success) {
                        CommonUtil.showToast("取消成功");
                    } else {
                        CommonUtil.showToast(StringUtil.isNull(response.msg) ? "取消失败,请重试" : response.msg);
                    }
                    // The server's nextStatus is applied even when success is false; a null
                    // response leaves the icon unchanged.
                    updatePkNextStatus(response.nextStatus);
                }

            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * 隐藏进度条
     */
    private void hideProDialog() {
        if (mPkCancelProBar == null) {
            return;
        }
        // Dismissing is skipped when the activity is finishing or the dialog is already hidden.
        if (!mActivity.isFinishing() && mPkCancelProBar.isShowing()) {
            mPkCancelProBar.dismiss();
        }
    }

    private void showProDialog() {
        if (!mActivity.isFinishing()) {
            if (mPkCancelProBar == null) {
                // Built once as a non-cancelable dialog, so the user cannot dismiss it while the
                // request runs; later calls reshow the same instance.
                mPkCancelProBar = ProgressDialog.show(mActivity, null, "正在取消...", false, false);
            } else {
                mPkCancelProBar.show();
            }
        }
    }

    /**
     * 点击头像
     */
    public void turnToUserPage(final Anchor anchor) {
        // Users who are not logged in go to the login screen instead of the profile.
        if (!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mActivity.getLive(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "anchor");
            return;
        }

        if (anchor != null && !StringUtil.isNull(anchor.uid)) {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            final Live mLive = mActivity.getLive();
            // Without a current user no request is sent and the tap has no effect.
            if (userInfo != null) {
                UserInfoTask userInfoTask = new UserInfoTask(mActivity, anchor.uid, new UserInfoTask.LiveUserInfoListener() {
                    @Override
                    public void getUserInfoFail() {
                        // If the lookup fails, the profile opens with the anchor that was passed
                        // in, using guard and room owner ids taken from the live captured at tap
                        // time. Missing ids become empty strings.
                        String mGuardUid = "";
                        String mLiveAnchorUid = "";
                        if (mLive != null) {
                            if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                mGuardUid = mLive.guardianship.uid;
                            }
                            if (StringUtil.isNotNull(mLive.uid)) {
                                mLiveAnchorUid = mLive.uid;
                            }
                        }
                        LivePortraitActivity.invoke(mActivity, anchor, mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mActivity.getRefer(), "anchor");
                    }

                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent content) {
                        if (content != null && content.anchor != null) {
                            try {
                                String mGuardUid = "";
                                String mLiveAnchorUid = "";
                                // On success the live is read again from the activity rather than
                                // taken from the captured copy.
                                Live mLive = mActivity.getLive();
                                if (mLive != null) {
                                    if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                        mGuardUid = mLive.guardianship.uid;
                                    }
                                    if (StringUtil.isNotNull(mLive.uid)) {
                                        mLiveAnchorUid = mLive.uid;
                                    }
                                }
                                LivePortraitActivity.invoke(mActivity, content.anchor, mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mActivity.getRefer(), "anchor");
                            } catch (Exception e) {
                                // Any failure while opening the profile is logged, and no screen
                                // is opened.
                                LogUtil.e(e);
                            }
                        }
                    }
                });
                userInfoTask.start(LiveUserInfoContent.class);
            }
        }
    }
}
