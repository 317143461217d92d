/*
 * Shows the user's lottery binding and lets an unbound user bind by typing an ID. onCreate finds
 * the views, wires the listeners, then sends a status query (postBindData(false)); pressing submit
 * sends the same request with the typed ID added as "roomId". The response is kept in
 * mBindContent, and handlerBindData shows one of three panels according to its type. The copy and
 * avatar clicks read that stored response. When a load fails, LoadStatusView shows an error state,
 * and both of its retry callbacks repeat the status query.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.BindLotteryContent;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

public class MyLotteryActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    private TextView mSubmitTv;
    private CircleImageView mManagerPicCir;
    private TextView mManagerNameTv;
    private TextView mManagerIdTv;
    private TextView mCopyIdTv;
    private EditText mManagerIdEt;
    private LinearLayout mBindLotteryLl;
    private LinearLayout mBuyerLl;
    private LinearLayout mManagerLl;
    private LoadStatusView mLoadStatusView;
    /**
     * Holds the latest non-null response, even one whose success flag is false; it stays null
     * until a request returns a body. The click handlers read it.
     */
    private BindLotteryContent mBindContent;

    /**
     * Matched against the response's type in handlerBindData; any other value matches no case, and
     * the panels keep their current visibility.
     */
    private static final int BIND_STATUS_MANAGER = 1;
    private static final int BIND_STATUS_UNBIND = 2;
    private static final int BIND_STATUS_BUYER = 3;

    public static void invoke(Activity activity){
        Intent intent = new Intent(activity, MyLotteryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "pmy_lottery";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_lottery);
        initView();
        setListeners();
        // Must follow initView, because postBindData reads mManagerIdEt and mLoadStatusView.
        postBindData(false);
    }

    /**
     * Sends one request for both uses: with isBind false it only asks for the current binding, and
     * with isBind true it also sends the typed ID to bind. Either way a good reply goes through
     * handlerBindData.
     */
    private void postBindData(final boolean isBind) {
        final String managerId = String.valueOf(mManagerIdEt.getText());
        // Only a bind needs an ID; an empty one shows a hint and returns before the loading state
        // is set or any request is sent.
        if (isBind && StringUtil.isNull(managerId)) {
            showMsgToast(getString(R.string.input_anchor_uid));
            return;
        }
        mLoadStatusView.setStatus(0, getRefer());
        new GsonRequestWrapper<BindLotteryContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().POST_BIND_LOTTERY_INFO;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> pb = new ArrayMap<>();
                // A status query sends only the public parameters, with no "roomId".
                if(isBind){
                    pb.put("roomId", managerId);
                }
                PostParams.generalPubParams(pb);
                return pb;
            }

            @Override
            protected void onAuthFailure(int method) {
                showNetworkStatus();
            }

            @Override
            protected void onError(int method, VolleyError error) {
                showNetworkStatus();
            }

            @Override
            protected void onSuccess(BindLotteryContent response) {
                mLoadStatusView.setStatus(3, getRefer());
                // A null body is handled like a network failure.
                if(response != null){
                    // Stored before success is checked, so a failed reply still replaces the
                    // anchor that the copy and avatar clicks use.
                    mBindContent = response;
                    if(response.success){
                        if(isBind){
                            showMsgToast(getString(R.string.bind_lottery_success));
                        }
                        handlerBindData();
                    }else{
                        // Falls back when the server gives no message. Example: a failed bind with
                        // an empty msg shows bind_lottery_failed, and a failed status query shows
                        // load_data_error.
                        String msg = mBindContent.msg;
                        if(StringUtil.isNull(msg)){
                            if(isBind){
                                msg = getString(R.string.bind_lottery_failed);
                            }else{
                                msg = getString(R.string.load_data_error);
                            }
                        }
                        showMsgToast(msg);
                    }
                }else{
                    showNetworkStatus();
                }
            }
        }.start(1, BindLotteryContent.class);
    }

    private void handlerBindData() {
        switch (mBindContent.type){
            case BIND_STATUS_MANAGER:
                // Both the manager and the buyer panels read fields of anchor, so a missing anchor
                // shows the error state instead.
                if(mBindContent.anchor != null){
                    showManagerPage();
                }else{
                    showNetworkStatus();
                }
                break;
            case BIND_STATUS_UNBIND:
                showBindLotteryPage();
                break;
            case BIND_STATUS_BUYER:
                if(mBindContent.anchor != null){
                    showBuyerPage();
                }else{
                    showNetworkStatus();
                }
                break;
        }
    }

    private void showBindLotteryPage() {
        mBindLotteryLl.setVisibility(View.VISIBLE);
        mBuyerLl.setVisibility(View.GONE);
        mManagerLl.setVisibility(View.GONE);
    }

    private void showBuyerPage() {
        // The buyer panel shows the bound anchor's avatar and nickname.
        ImageLoaderUtil.loadImage(mBindContent.anchor.picAddress, mManagerPicCir);
        mManagerNameTv.setText(mBindContent.anchor.nickName);
        mBindLotteryLl.setVisibility(View.GONE);
        mBuyerLl.setVisibility(View.VISIBLE);
        mManagerLl.setVisibility(View.GONE);
    }

    private void showManagerPage() {
        // The manager panel shows the anchor's roomId as text.
        mManagerIdTv.setText(String.valueOf(mBindContent.anchor.roomId));
        mBindLotteryLl.setVisibility(View.GONE);
        mBuyerLl.setVisibility(View.GONE);
        mManagerLl.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between two error states of LoadStatusView depending on whether the device is
     * connected.
     */
    private void showNetworkStatus() {
        if(NetworkUtil.isConnected(this)){
            mLoadStatusView.setStatus(4, getRefer());
        }else{
            mLoadStatusView.setStatus(2, getRefer());
        }
    }

    private void copyStr(String copyStr) {
        if(!StringUtil.isNull(copyStr)){
            ShortcutsUtil.copy2Clipboard(copyStr);
        }
    }

    /**
     * Ignores null or empty messages.
     */
    private void showMsgToast(String toastStr) {
        if(!StringUtil.isNull(toastStr)){
            CommonUtil.showToast(WaquApplication.getInstance(), toastStr, 0);
        }
    }

    private void setListeners() {
        mSubmitTv.setOnClickListener(this);
        mCopyIdTv.setOnClickListener(this);
        mManagerPicCir.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    private void initView() {
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.menu_my_lottery);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_status);
        mBindLotteryLl = (LinearLayout) findViewById(R.id.ll_bind_lottery_page);
        mBuyerLl = (LinearLayout) findViewById(R.id.ll_buyer_page);
        mManagerLl = (LinearLayout) findViewById(R.id.ll_manager_page);
        mManagerIdEt = (EditText) findViewById(R.id.et_manager_id);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mManagerPicCir = (CircleImageView) findViewById(R.id.cir_manager_pic);
        mManagerNameTv = (TextView) findViewById(R.id.tv_manager_name);
        mManagerIdTv = (TextView) findViewById(R.id.tv_manager_id);
        mCopyIdTv = (TextView) findViewById(R.id.tv_copy_id);
    }

    @Override
    public void onClick(View v) {
        // Submit triggers a bind with whatever is in the ID field.
        if(v == mSubmitTv){
            postBindData(true);
        }else if(v == mCopyIdTv){
            // Copies the stored anchor's roomId only after a response with an anchor has been
            // stored.
            if(mBindContent != null && mBindContent.anchor != null){
                ShortcutsUtil.copy2Clipboard(String.valueOf(mBindContent.anchor.roomId));
            }
        }else if(v == mManagerPicCir){
            // Opens the profile only when the latest response still carries an anchor.
            if(mBindContent != null && mBindContent.anchor != null){
                PersonalCenterActivity.invoke(mContext, mBindContent.anchor, getRefer());
            }
        }
    }

    /**
     * Both retry paths repeat the status query, not a bind, so a typed ID is not submitted again.
     */
    @Override
    public void onError() {
        postBindData(false);
    }

    @Override
    public void onEmptyError() {
        postBindData(false);
    }
}
