/*
 * Screen for applying to follow an anchor mutually, sometimes for a diamond price. invoke passes
 * the price, the anchor id and the source through extras; onCreate reads them and then builds the
 * view. Tapping the title bar action checks the reason length and compares the user's balance with
 * the price. A short balance opens a recharge dialog that leads to PayActivity; otherwise
 * ApplyAttendTask posts the request. On success the price is taken off the cached user balance and
 * the screen closes.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.SwipeBackActivity;

/**
 * 申请互相关注
 */
public class ApplyAttendActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Extra keys written by invoke and read back in getExter.
     */
    public static String WADIAMOND = "wadiamond";
    public static String ANCHOR = "anchor";
    private EditText mApplyReason;
    //需要钻石数
    private int mWadiamond;
    private String mAnchorId;
    private ProgressDialog mDialog;
    private LiveExistDialog mPayDialog;
    private String mSourceRefer;
    /**
     * Session user loaded in initView; its payWadiamond is the balance checked on submit and
     * lowered after a paid success.
     */
    private UserInfo userInfo;

    public static void invoke(Context context, int wadiamond, String anchorId, String sourceRefer) {
        Intent intent = new Intent(context, ApplyAttendActivity.class);
        intent.putExtra(WADIAMOND, wadiamond);
        intent.putExtra(ANCHOR, anchorId);
        intent.putExtra("sourceRefer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.apply_attend_view);
        // Must come before initView, which reads mWadiamond to decide what to show.
        getExter();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    private void getExter() {
        mAnchorId = getIntent().getStringExtra(ANCHOR);
        mWadiamond = getIntent().getIntExtra(WADIAMOND, 0);
        mSourceRefer = getIntent().getStringExtra("sourceRefer");
    }

    private void initView() {
        mTitleBar.mTitleContent.setText("申请互相关注");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setVisibility(View.VISIBLE);
        mTitleBar.mAction.setText("提交");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        TextView payAttention = (TextView) findViewById(R.id.tv_attention);
        mApplyReason = (EditText) findViewById(R.id.apply_reason);
        final InputMethodManager imm = (InputMethodManager) mApplyReason.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        (new Handler(getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(mApplyReason, 0);
            }
        }, 1000);

        // On IllegalUserException the error is only logged and userInfo stays null.
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }

        TextView payWadiamond = (TextView) findViewById(R.id.tv_pay_wadiamond);
        // A positive price shows the hint and the price line with the number in blue; 0 or less
        // hides both.
        if(mWadiamond > 0) {
            payAttention.setVisibility(View.VISIBLE);
            payWadiamond.setVisibility(View.VISIBLE);
            payWadiamond.setText(Html.fromHtml("需支付 " + " <font color='#0099ff'>" + mWadiamond
                    + "</font>  " + "蛙钻"));
        } else {
            payAttention.setVisibility(View.GONE);
            payWadiamond.setVisibility(View.GONE);
        }

        mApplyReason.requestFocus();
        mTitleBar.mAction.setOnClickListener(this);
    }

    @Override
    public String getRefer() {
        return "send_apply";
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            // An empty reason passes this check and later gets the default remark; for example, 51
            // characters shows the toast and sends nothing.
            if (StringUtil.isNotNull(mApplyReason.getText().toString()) && mApplyReason.getText().toString().length() > 50) {
                CommonUtil.showToast(mContext, "字数不能多于50", Toast.LENGTH_SHORT);
            } else {
                // Balance minus price decides the path: balance 5 and price 10 gives -5 and opens
                // the recharge dialog, while balance 10 and price 10 gives 0 and sends the
                // request.
                if((userInfo.payWadiamond - mWadiamond) < 0){
                    payWadiamond();
                } else {
                    new ApplyAttendTask().start(1, ResultInfoContent.class);
                }
            }
        }
    }

    /**
     * 支付
     */
    private void payWadiamond() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // One dialog is reused; if it is already showing, it is dismissed before showDialog shows
        // it again with this content.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(this);
        } else if (mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }
        Analytics.getInstance().event("chipps", "refer:recharge_dia_wb", "source:" + mSourceRefer);
        mPayDialog.showDialog(-1, "您的蛙钻已用完,可充值购买", "去充值", "取消", new LiveListener());
    }

    /**
     * 支付回调
     */
    private class LiveListener implements LiveExistDialog.LiveDialogListener {

        @Override
        public void posListener() {
            if (!isFinishing()) {
                mPayDialog.dismiss();
            }
            // Starts the recharge screen with refer "send_apply_wb" whether or not the dialog
            // could be dismissed.
            PayActivity.invoke(mContext, "wadiamond", getRefer() + "_wb", 138);
            Analytics.getInstance().event("btncli", "refer:recharge_dia_wb", "type:recharge",
                    "source:" + mSourceRefer);
        }

        @Override
        public void cancleListener() {
            if (!isFinishing()) {
                mPayDialog.dismiss();
            }
        }
    }

    /**
     * 申请关注
     */
    private class ApplyAttendTask extends GsonRequestWrapper<ResultInfoContent> {
        /**
         * mDialog is set here, and each of the three result callbacks dismisses it if it is still
         * showing.
         */
        @Override
        protected void onPreExecute() {
            mDialog = MProgressDialog.dialog(mContext, "申请关注中...");
        }

        /**
         * fuid is sent only for a non-empty anchor id, and an empty reason is replaced by a fixed
         * remark. generalPubParams then adds the shared public parameters to the same map.
         */
        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> map = new ArrayMap<>();
            if (StringUtil.isNotNull(mAnchorId)) {
                map.put("fuid", mAnchorId);
            }

            if (StringUtil.isNotNull(mApplyReason.getText().toString())) {
                map.put("remarks", mApplyReason.getText().toString());
            } else {
                map.put("remarks", "申请与你互相关注");
            }

            PostParams.generalPubParams(map);
            return map;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().APPLY_ATTEND;
        }

        @Override
        protected void onAuthFailure(int status) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            CommonUtil.showToast(mContext, "请求失败,请稍后重试", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onError(int status, VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }

            // Being offline gets its own message; every other error gets the generic retry text.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext, "网络未连接,请重试", Toast.LENGTH_SHORT);
            } else {
                CommonUtil.showToast(mContext, "请求失败,请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent response) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            //成功
            if (response != null && response.success) {
                if (mWadiamond == 0) {
                    CommonUtil.showToast(mContext, "已发送互相关注申请", Toast.LENGTH_SHORT);
                } else {
                    CommonUtil.showToast(mContext, "已成功支付" + mWadiamond + "蛙钻发送互相关注申请", Toast.LENGTH_SHORT);
                }

                // Keeps the cached balance in step without a reload; for example, 30 minus a price
                // of 10 leaves 20 for the next check.
                userInfo.payWadiamond -= mWadiamond;
                finish();
            } else {
                String resultContent = "请求失败,请稍后重试";

                // A server message, when present, replaces the generic failure text.
                if (response != null && StringUtil.isNotNull(response.msg)) {
                    resultContent = response.msg;
                }

                CommonUtil.showToast(mContext, resultContent, Toast.LENGTH_SHORT);
            }

        }
    }
}
