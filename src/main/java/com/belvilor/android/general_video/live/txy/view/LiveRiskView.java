/*
 * Shows a slide-in panel for a live room's risk entry and lets viewers tip once it ends.
 * setRiskInfo keeps the Risk and lsid, then configures the panel for either the broadcaster or a
 * viewer from the Risk's status string. For status "1", both roles see the name and logo, and the
 * broadcaster also gets a finish button. That button confirms through a dialog, posts the finish
 * request and hides the panel on success. For status "2", viewers get up to three tip buttons
 * filled from tipOptions; a tap checks login and balance, deducts the amount locally, posts the
 * donation, then plays the returned gift message or refunds the local balance. isShow holds the
 * slide state that switchRiskView toggles.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.model.Risk;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

/**
 * @className: LiveRiskView
 * @packageName: com.belvilor.android.general_video.live.txy.view
 * @description: 添加去热冒险View
 */
public class LiveRiskView extends RelativeLayout implements View.OnClickListener {

    /**
     * Assigned only by setRiskInfo with a non-null risk; the click paths read its status,
     * tipOptions and riskId directly, so setRiskInfo must run with a risk before any button can be
     * used.
     */
    private Risk mRisk;
    /**
     * Sent as the "lsid" parameter in both the finish and the donate POST requests.
     */
    private String mLsid;

    private ImageView mRiskSwitchBtn;

    private ImageView mRiskStatusIv;

    private TextView mRiskNameTv;

    private LinearLayout mRiskRewardLayout;

    private LinearLayout mFirstRewardLayout;
    private LinearLayout mSecondRewardLayout;
    private LinearLayout mThirdRewardLayout;

    private TextView mFirstRewardCountTv;
    private TextView mSecondRewardCountTv;
    private TextView mThirdRewardCountTv;

    private ImageView mRiskFinishTv;

    /**
     * True while the panel sits at translationX 0 (slid out). switchRiskView flips it before it
     * picks the animation direction, so it always describes the state being animated to.
     */
    private boolean isShow;

    /**
     * All three constructors inflate the same layout into this RelativeLayout and register this
     * view as listener on the same six children, which onClick tells apart by identity; a change
     * to one constructor must be made in all three.
     */
    public LiveRiskView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishTv = (ImageView) findViewById(R.id.img_risk_finish);

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishTv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);
    }

    public LiveRiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishTv = (ImageView) findViewById(R.id.img_risk_finish);

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishTv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);
    }

    public LiveRiskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishTv = (ImageView) findViewById(R.id.img_risk_finish);

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishTv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);
    }

    public void setRiskInfo(boolean isLiveCreater, String lsid, Risk risk) {
        // A null risk only hides the view; the previous mLsid and mRisk stay in place, so a later
        // hideView or tap still sees the old risk.
        if (risk == null) {
            setVisibility(GONE);
        } else {
            mLsid = lsid;
            mRisk = risk;
            if (isLiveCreater) {//直播人对应去热冒险信息
                setAnchorRiskInfo();
            } else {//观众对应去热冒险信息
                setUserRiskInfo();
            }
        }
    }

    /**
     * Only status "1" changes anything for the broadcaster. For "2" or any other value, visibility
     * and children keep whatever state they already had, so the view is not hidden here.
     */
    private void setAnchorRiskInfo() {
        switch (mRisk.status) {
            case "1"://主播去热行为还在进行中
                setVisibility(VISIBLE);
                // Forcing isShow to false first makes the following switchRiskView always animate
                // toward shown (translationX from the menu width to 0), whatever the earlier state
                // was.
                isShow = false;
                switchRiskView();
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_logo);//冒险logo

                mRiskFinishTv.setVisibility(VISIBLE);
                mRiskNameTv.setVisibility(VISIBLE);
                mRiskNameTv.setText(mRisk.name);
                break;
            case "2"://主播去热行为结束，打赏阶段不需要主播显示去热打赏
                break;
            default:
                break;
        }
    }

    /**
     * The view is made visible and the finish button hidden before the status switch, so viewers
     * never see the finish button. Only the default case hides the whole view again, for any
     * status other than "1" or "2".
     */
    private void setUserRiskInfo() {
        setVisibility(VISIBLE);
        mRiskFinishTv.setVisibility(GONE);
        switch (mRisk.status) {
            case "1"://主播去热正在进行中
                isShow = false;
                switchRiskView();
                mRiskNameTv.setVisibility(VISIBLE);
                mRiskNameTv.setText(mRisk.name);
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_logo);
                // While the risk is still running, viewers get no tip row; it only appears in the
                // "2" branch.
                mRiskRewardLayout.setVisibility(GONE);
                break;
            case "2"://主播去热结束，可以打赏
                isShow = false;
                switchRiskView();
                mRiskNameTv.setVisibility(GONE);
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_award);
                mRiskRewardLayout.setVisibility(VISIBLE);
                setRewardDiamond();
                break;
            default://其他状态不显示
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Keeps the view only while a risk is in status "1". With no risk, or any other status such as
     * the tipping phase "2", the view goes GONE. It never makes the view visible.
     */
    public void hideView() {
        if (mRisk == null || !"1".equals(mRisk.status)) {
            setVisibility(GONE);
        }
    }

    /**
     * Labels are built as "X" followed by the option value, e.g. tipOptions [10, 50] gives "X10"
     * and "X50". Only sizes 1 to 3 set any text, and a label past the list size keeps whatever
     * text it had. The slot layouts' own visibility is not changed here, which is why rewardAnchor
     * ignores taps on positions at or beyond the list size.
     */
    private void setRewardDiamond() {
        if (CommonUtil.isEmpty(mRisk.tipOptions)) {//去热打赏没有配置,则不显示去热打赏按钮
            mRiskRewardLayout.setVisibility(GONE);
        } else {
            switch (mRisk.tipOptions.size()) {
                case 1:
                    mFirstRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(0)));
                    break;
                case 2:
                    mFirstRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(0)));
                    mSecondRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(1)));
                    break;
                case 3:
                    mFirstRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(0)));
                    mSecondRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(1)));
                    mThirdRewardCountTv.setText(String.format("X%1$s",mRisk.tipOptions.get(2)));
                    break;
            }
        }
    }

    /**
     * The switch button and the status icon both toggle the slide. The finish button opens the
     * confirmation dialog. The three reward layouts map to indices 0, 1 and 2 of tipOptions.
     */
    @Override
    public void onClick(View v) {
        if (v == mRiskSwitchBtn || v == mRiskStatusIv) {
            switchRiskView();
        } else if (v == mRiskFinishTv) {
            showRiskDialog();
        } else if (v == mFirstRewardLayout) {
            rewardAnchor(0);
        } else if (v == mSecondRewardLayout) {
            rewardAnchor(1);
        } else if (v == mThirdRewardLayout) {
            rewardAnchor(2);
        }
    }

    /**
     * Slides the whole view horizontally by the risk_menu_min_width dimension over 200 ms. For a
     * dimension of 120 px, hiding animates translationX 0 to 120 and showing animates 120 to 0.
     * The start values are fixed, so a tap during a running animation makes it jump to the new
     * start value.
     */
    private void switchRiskView() {
        int rightSwitch = getResources().getDimensionPixelSize(R.dimen.risk_menu_min_width);
        ObjectAnimator scaleAnimator;
        if (isShow) {//变为隐藏状态
            isShow = false;
            scaleAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, rightSwitch);
            mRiskSwitchBtn.setImageResource(R.drawable.ic_risk_open);
        } else {//变为非隐藏状态
            isShow = true;
            mRiskSwitchBtn.setImageResource(R.drawable.ic_risk_close);
            scaleAnimator = ObjectAnimator.ofFloat(this, "translationX", rightSwitch, 0f);
        }
        scaleAnimator.setDuration(200);
        scaleAnimator.start();
    }

    /**
     * Only the positive button sends the finish request; cancel just closes the dialog.
     */
    private void showRiskDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setMessage("确认完成冒险吗?");
        dialog.setPositiveListener(R.string.app_sure, v -> {
            dialog.hideDialog();
            reportRiskFinish();
        });
        dialog.setCancelListener(R.string.app_cancel, v -> {
            dialog.hideDialog();
        });
        dialog.showDialog();
    }

    /**
     * POSTs lsid and riskId to FINISH_RISK_URL with retry disabled. A successful response hides
     * the panel for the broadcaster. An unsuccessful or null response shows the server's msg when
     * present, or a default message, and leaves the panel showing so the broadcaster can confirm
     * again.
     */
    private void reportRiskFinish() {
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().FINISH_RISK_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", mLsid);
                params.put("riskId", mRisk.riskId);
                return params;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                if (response != null && response.success) {//主播端去热冒险完成
                    CommonUtil.showToast("冒险完成,等待粉丝打赏");

                    setVisibility(GONE);

                    LogUtil.d("------33333 risk view gone for anchor finish risk");
                } else {
                    String failMsg = "确认完成失败,请重试";
                    if (response != null && StringUtil.isNotNull(response.msg)) {
                        failMsg = response.msg;
                    }
                    CommonUtil.showToast(failMsg);
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 冒险打赏位置
     * 0,1,2分别表示三个按钮
     *
     * @param position
     */
    private void rewardAnchor(int position) {
        // An empty tip list, or a tap on a slot past its size, is ignored. For example, with two
        // options a tap on the third button returns here.
        if (CommonUtil.isEmpty(mRisk.tipOptions) || position >= mRisk.tipOptions.size()) {
            return;
        }
        final UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // A direct cast, so this view must be hosted in an AvLiveActivity or the cast throws
        // ClassCastException at the first tip tap.
        final AvLiveActivity activity = (AvLiveActivity) getContext();
        // A missing user or a sid-only user is sent to the login screen and no tip is attempted.
        if (userInfo == null || userInfo.isSidUser()) {
            //游客跳转登录
            LoginControllerActivity.invoke(activity, 0,
                    activity.getRefer(), activity.getLive(), activity.getString(R.string.login_tip_start_live), "chat");
            return;
        }
        final int wadiamond = mRisk.tipOptions.get(position);
        // Compares the option with the locally cached payWadiamond. An option of 50 with a balance
        // of 30 opens the recharge dialog and sends nothing, while an equal balance goes ahead.
        if (wadiamond > userInfo.payWadiamond) {
            final LiveExistDialog payDialog = new LiveExistDialog(getContext());
            final String[] contents = {"蛙钻不足，是否去充值?", "去充值", "暂不充值"};
            Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + activity.getSourceRefer());
            payDialog.showDialog(-1, contents[0], contents[1], contents[2],
                    new LiveExistDialog.LiveDialogListener() {
                        @Override
                        public void posListener() {
                            // The dismiss is skipped while the activity is finishing, so the
                            // dialog is not torn down against a finishing window.
                            if (!activity.isFinishing()) {
                                payDialog.dismiss();
                            }
                            // The pay screen is opened and the click event logged even when the
                            // dismiss was skipped.
                            PayActivity.invoke(activity, "wadiamond", activity.getRefer() + "_top", 138);
                            Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge", "source:" + activity.getSourceRefer());
                        }

                        @Override
                        public void cancleListener() {
                            if (!activity.isFinishing()) {
                                payDialog.dismiss();
                            }
                        }
                    });
            return;
        }
        //发送达人打赏
        reportRiskReward(wadiamond, activity, userInfo);
    }

    private void reportRiskReward(final int wadiamond, final AvLiveActivity activity, final UserInfo userInfo) {
        // The balance is deducted before the request so the shown amount updates at once. Every
        // failure path adds the same amount back, e.g. a balance of 80 with a tip of 50 shows 30,
        // then returns to 80 on failure. A success leaves the deduction in place.
        userInfo.payWadiamond -= wadiamond;
        activity.updateMyWaDiamond();
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DONATE_RISK_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", mLsid);
                params.put("riskId", mRisk.riskId);
                // The tip amount, sent as a decimal string.
                params.put("num", String.valueOf(wadiamond));
                return params;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                if (response != null && response.success) {
                    // On success the balance is not touched again; only the server-returned gift
                    // message is played.
                    sendImMsg(response.imMsg);
                } else {
                    userInfo.payWadiamond += wadiamond;
                    activity.updateMyWaDiamond();
                    String failMsg = "打赏失败,蛙钻已退回";
                    if (response != null && StringUtil.isNotNull(response.msg)) {
                        failMsg = response.msg;
                    }
                    CommonUtil.showToast(failMsg);
                }
            }

            @Override
            protected void onError(int status, VolleyError error) {
                // A network or HTTP error takes the same refund path as an unsuccessful response,
                // but always shows the fixed message.
                userInfo.payWadiamond += wadiamond;
                activity.updateMyWaDiamond();
                CommonUtil.showToast("打赏失败,蛙钻已退回");
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }


    //发送Im消息
    private void sendImMsg(ImExtUserInfo imMsg) {
        // Routes the returned message by the first matching type. A left-in gift plays on the
        // activity and, when isRain is set, is also queued. Full-screen gifts go to the
        // full-screen queue. isWaquXiu messages go to the general queue. Null or any other type
        // does nothing.
        if (imMsg != null) {
            if (imMsg.isLeftInGift()) {//左侧小礼物
                ((AvLiveActivity) getContext()).startGiftAnimate(imMsg);
                if (imMsg.isRain)
                    RoomGiftsManager.getInstance().addGift2Queue(imMsg);
            } else if (imMsg.isFullScreenGift()) {
                RoomGiftsManager.getInstance().addFullScreenGift2Queue(imMsg);
            } else if (imMsg.isWaquXiu()) {//蛙趣秀
                RoomGiftsManager.getInstance().addGift2Queue(imMsg);
            }
        }
    }
}
