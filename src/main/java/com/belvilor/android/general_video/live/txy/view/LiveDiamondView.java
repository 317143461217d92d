/*
 * Shows a live-stream panel where the viewer picks a diamond gift from a server-loaded grid, sees
 * their diamond balance and sends the gift. Loading goes through loadData into the adapter, and
 * grid taps set mCurWaDiamond, which the send and combo buttons read. Each send deducts the price
 * from the local balance before the POST and adds it back on any failure. Combo gifts swap the
 * send button for a combo button with a circular countdown driven by handler messages. Taps during
 * the countdown send again with a rising combo count and the same seq, and the countdown's end
 * resets the streak.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.WaDiamond;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.pay.content.WaDiamondContent;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.CircleProgressBar;

import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * The view must be inflated inside an AvLiveActivity, because initView casts the context to it.
 */
public class LiveDiamondView extends RelativeLayout implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Message codes for the handler: a 50 ms countdown tick, a reset of the countdown to its
     * start, and a release of the 500 ms combo tap lock.
     */
    private static final int START_COUNT_DOWN = 1;
    private static final int RESTART_COUNT_DOWN = 2;
    private static final int UNLOCK_COMBO_BTN = 3;

    AvLiveActivity mLiveActivity;
    DiamondAdapter mAdapter;

    UserInfo mUserInfo;
    WaDiamond mCurWaDiamond; //当前选中的钻石礼物
    ImageView mCurCheckImg; //当前选中的钻石礼物View
    ImageView mCurComboImg; //当前选中的钻石礼物combo View

    LoadStatusView mStatusView; //加载状态
    private TextView mBalanceDiamondTv; //蛙钻余额
    private TextView mDonateDiamondBtn; //送出蛙钻按钮
    private LinearLayout mRechargeLayout; //充值
    private RelativeLayout mComboLayout; //连击按钮
    TextView mComTv;
    private TextView mDrawGiftTv; // 抽礼物 入口
    CircleProgressBar mProgressBar; //圆环
    private int mComboCount;  //combo连击次数
    long mSeq; //combo礼物seq,第一次连击的时间,后续连击的唯一标示

    /**
     * Set for 500 ms after each combo send so that repeated taps in that window send nothing;
     * cleared by UNLOCK_COMBO_BTN.
     */
    boolean mLockComboBtn;
    /**
     * Runs on the thread that created the view, so the ticks, resets and unlocks are processed in
     * the order they were queued.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_COUNT_DOWN) {
                // Each tick adds 1 to the progress, and a new tick is queued 50 ms later while the
                // progress is below the bar's maximum.
                int cp = mProgressBar.getProgress() + 1;
                mProgressBar.setProgress(cp);
                // The label changes every 20 ticks (one second): at progress 20 it shows 4, at 40
                // it shows 3, and so on down from the 5 set on restart.
                if (cp % 20 == 0) {
                    mComTv.setText("连击\n" + (5 - cp / 20));
                }
                if (cp < mProgressBar.getMaxProgress()) {
                    handler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50);
                } else {
                    // When the ring fills, the combo window closes: the send button returns and
                    // the count, seq and lock are reset.
                    showCombo(false);
                }
            } else if (msg.what == RESTART_COUNT_DOWN) {
                mProgressBar.setProgress(0);
                mComTv.setText("连击\n" + 5);
            } else if (msg.what == UNLOCK_COMBO_BTN) {
                mLockComboBtn = false;
            }
        }
    };

    public LiveDiamondView(Context context) {
        super(context);
        initView();
    }

    public LiveDiamondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public LiveDiamondView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Throws ClassCastException if the hosting context is not AvLiveActivity.
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_diamond_view, this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mDrawGiftTv = (TextView) findViewById(R.id.tv_draw_gift);
        GridView gridview = (GridView) findViewById(R.id.gv_diamond);
        mAdapter = new DiamondAdapter(mLiveActivity);
        gridview.setAdapter(mAdapter);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_diamond);
        mBalanceDiamondTv = (TextView) findViewById(R.id.tv_diamond_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_diamond);

        mComboLayout = (RelativeLayout) findViewById(R.id.rlayout_combo);
        mProgressBar = (CircleProgressBar) findViewById(R.id.cir_progress_bar);
        mComTv = (TextView) findViewById(R.id.tv_combo);
        // If the session throws IllegalUserException, mUserInfo stays null and the balance shows as 0.
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
        }

        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
        mComboLayout.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
        mDrawGiftTv.setOnClickListener(this);
        // Makes the panel itself clickable; onClick matches no branch for it, so taps on empty
        // areas are consumed and do nothing.
        setOnClickListener(this);

        // The gift list is fetched as soon as the view is built; the status view's retry callbacks
        // call loadData again.
        loadData();
    }

    public void updateWaDiamondData() {
        // SID users and a missing user both show a zero balance, whatever payWadiamond holds.
        if (mUserInfo != null && !mUserInfo.isSidUser()) {
            mBalanceDiamondTv.setText((mUserInfo.payWadiamond) + " 蛙钻");
        } else {
            mBalanceDiamondTv.setText("0 蛙钻");
        }
    }

    @Override
    public void onError() {
        // Both load-error callbacks retry the whole gift-list request.
        loadData();
    }

    @Override
    public void onEmptyError() {
        loadData();
    }

    /**
     * Hiding the combo button ends the streak: the next combo send starts again at count 1 with a
     * new seq.
     */
    void showCombo(boolean show) {
        if (show) {
            mComboLayout.setVisibility(View.VISIBLE);
            mDonateDiamondBtn.setVisibility(View.GONE);
        } else {
            mComboLayout.setVisibility(View.GONE);
            mDonateDiamondBtn.setVisibility(View.VISIBLE);
            mComboCount = 0;
            mSeq = 0;
            // Queued instead of assigned directly, so the unlock runs after any messages already
            // queued.
            handler.sendEmptyMessage(UNLOCK_COMBO_BTN);
        }
    }

    public void loadData() {
        new GsonRequestWrapper<WaDiamondContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().LIVE_DIAMOND_GIFTS);
            }

            @Override
            protected void onPreExecute() {
                // Status codes here are 0 while loading, 3 when loaded, and 4 or 2 on failure,
                // depending on NetworkUtil.isConnected.
                mStatusView.setStatus(0, mLiveActivity.getRefer());
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                mStatusView.setStatus(4, mLiveActivity.getRefer());
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                if (NetworkUtil.isConnected(getContext())) {
                    mStatusView.setStatus(4, mLiveActivity.getRefer());
                } else {
                    mStatusView.setStatus(2, mLiveActivity.getRefer());
                }
            }

            @Override
            protected void onSuccess(WaDiamondContent data) {
                // Loaded status is set first, then replaced by a failure status if the list is
                // null or empty, using the same connected/offline split as onError.
                mStatusView.setStatus(3, mLiveActivity.getRefer());
                if (data == null || CommonUtil.isEmpty(data.productList)) {
                    if (NetworkUtil.isConnected(getContext())) {
                        mStatusView.setStatus(4, mLiveActivity.getRefer());
                    } else {
                        mStatusView.setStatus(2, mLiveActivity.getRefer());
                    }
                } else {
                    mAdapter.setList(data.productList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.start(WaDiamondContent.class);
    }

    @Override
    public void onClick(View v) {
        if (v == mRechargeLayout) { //充值蛙钻
            // Logged-in users go to the diamond payment screen with the refer suffixed "_gift";
            // others go to login with a recharge prompt.
            if (Session.getInstance().isLogined()) {
                PayActivity.invoke(mLiveActivity, "wadiamond", mLiveActivity.getRefer() + "_gift", 138);
            } else {
                LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_recharge_wadiamond), "recharge_wd");
            }
        } else if (v == mDonateDiamondBtn) {  //送钻石
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_send_wadiamond), "send_wd");
            } else {
                // Nothing is sent once the activity is finishing.
                if (mLiveActivity.isFinishing()) {
                    return;
                }
                if (mCurWaDiamond == null) {
                    CommonUtil.showToast(mLiveActivity, "请选择蛙钻礼物!", Toast.LENGTH_LONG);
                } else {
                    // Price above the balance opens the recharge dialog; equal is allowed, e.g.
                    // price 10 with balance 10 sends and leaves 0.
                    if (mCurWaDiamond.wadiamond > mUserInfo.payWadiamond) {
                        rechargeWaDiamond();
                    } else {
                        // A new seq is taken only when the send button starts a combo; later taps
                        // on the combo button reuse it until showCombo(false) clears it.
                        if (mCurWaDiamond.iscombo == 1) {
                            mSeq = System.currentTimeMillis();
                        }
                        startDonateWaDiamond(mCurWaDiamond.iscombo == 1);
                    }
                }
            }
        } else if (v == mComboLayout) {
            // The combo button needs a selected gift, just like the send button.
            if (mCurWaDiamond == null || mLiveActivity.isFinishing()) {
                return;
            }
            if (mCurWaDiamond.wadiamond > mUserInfo.payWadiamond) {
                //蛙钻不够弹出dialog
                rechargeWaDiamond();
            } else {
                startDonateWaDiamond(mCurWaDiamond.iscombo == 1);
            }
        } else if (v == mDrawGiftTv) {
            // Switches to the draw-gift panel and hides this one.
            mLiveActivity.showDrawView();
            setVisibility(GONE);
        }
    }

    /**
     * A single dialog instance is created lazily and reused for every low-balance prompt.
     */
    LiveExistDialog mPayDialog;

    // 钻石不足弹出dialog 去充值
    private void rechargeWaDiamond() {
        if (null == mPayDialog) {
            mPayDialog = new LiveExistDialog(mLiveActivity);
        } else {
            // A showing dialog is dismissed before showDialog sets the new texts and listener.
            if (mPayDialog.isShowing()) {
                mPayDialog.dismiss();
            }
        }
        // Logs that the recharge prompt appeared.
        Analytics.getInstance().event("chipps", new String[]{"refer:" + "recharge_dia_gift", "source:" + mLiveActivity.getSourceRefer()});
        mPayDialog.showDialog(-1,
                "蛙钻不足，是否去充值?",
                "去充值",
                "暂不充值",
                new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        // The dialog is dismissed only while the activity is alive, but the
                        // payment screen is opened either way.
                        if (mLiveActivity != null && !mLiveActivity.isFinishing()) {
                            mPayDialog.dismiss();
                        }
                        PayActivity.invoke(mLiveActivity, "wadiamond", mLiveActivity.getRefer() + "_gift", 138);
                        Analytics.getInstance().event("btncli", new String[]{"refer:" + "recharge_dia_gift", "type:" + "recharge", "source:" + mLiveActivity.getSourceRefer()});
                    }

                    @Override
                    public void cancleListener() {
                        if (mLiveActivity != null && !mLiveActivity.isFinishing()) {
                            mPayDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Non-combo gifts call showCombo(false), which resets the count and seq before the send.
     */
    private void startDonateWaDiamond(boolean isCombo) {
        showCombo(isCombo);
        if (isCombo) {
            // While locked, a combo tap still shows the combo button but sends nothing and leaves
            // the countdown running.
            if (!mLockComboBtn) {
                mComboCount += 1;
                mLockComboBtn = true;
                // The reset is queued before the first tick, so progress goes to 0 and the label
                // to 5 before the tick raises it to 1.
                handler.sendEmptyMessage(RESTART_COUNT_DOWN);
                // Drops any pending delayed tick so only one tick chain drives the ring.
                handler.removeMessages(START_COUNT_DOWN);
                handler.sendEmptyMessage(START_COUNT_DOWN);
                handler.sendEmptyMessageDelayed(UNLOCK_COMBO_BTN, 500);
                // The count is sent as comboTime: 1 for the first combo send, then 2, 3, and so on
                // within one streak.
                donateDiamond(mCurWaDiamond.wadiamond, mComboCount);
            }
        } else {
            // Plain gifts always send comboTime 0.
            donateDiamond(mCurWaDiamond.wadiamond, 0);
        }
    }

    private void donateDiamond(final int waDiamond, final int comboTime) {
        // The balance is deducted before the request, so the shown balance drops at once; every
        // failure path adds the same amount back.
        mUserInfo.payWadiamond -= waDiamond;
        updateWaDiamondData();
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected int getTimeOutMs() {
                // Timeout for the donate request: 20000 ms.
                return 20000;
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_DONATE_DIAMOND;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> map = new ArrayMap<>();
                // An empty lsid is sent when the activity has no live object.
                map.put("lsid", mLiveActivity.getLive() == null ? "" : mLiveActivity.getLive().lsid);
                map.put("comboTime", String.valueOf(comboTime));
                map.put("type", "wadiamond");
                map.put("num", String.valueOf(waDiamond));
                // seq is read when the params are built, so it carries the current streak's start
                // time, or 0 outside a streak.
                map.put("seq", String.valueOf(mSeq));
                PostParams.generalPubParams(map);
                return map;
            }

            @Override
            protected boolean needRetry() {
                // Retries are turned off for the donate request.
                return false;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                // Auth failure, network error and an unsuccessful response all restore the
                // deducted amount and show the same retry toast.
                mUserInfo.payWadiamond += waDiamond;
                updateWaDiamondData();
                CommonUtil.showToast(mLiveActivity, "送蛙钻失败!请重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                mUserInfo.payWadiamond += waDiamond;
                updateWaDiamondData();
                CommonUtil.showToast(mLiveActivity, "送蛙钻失败!请重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(ResultInfoContent data) {
                if (data != null && data.success) {
                    // The gift animation plays only when the server returns a message marked as a
                    // diamond donation; the deducted balance is kept.
                    if (data.imMsg != null && data.imMsg.isDonateDiamond()) {
                        mLiveActivity.startGiftAnimate(data.imMsg);
                    }
                    Analytics.getInstance().event("donate_wz", new String[]{"refer:" + mLiveActivity.getRefer()
                            , "source:" + mLiveActivity.getSourceRefer()
                            , "num:" + waDiamond
                            , "lsid:" + (mLiveActivity.getLive() == null ? "" : mLiveActivity.getLive().lsid)});
                } else {
                    mUserInfo.payWadiamond += waDiamond;
                    updateWaDiamondData();
                    CommonUtil.showToast(mLiveActivity, "送蛙钻失败!请重试", Toast.LENGTH_SHORT);
                }
            }

        }.start(1, ResultInfoContent.class);
    }

    /**
     * Binds WaDiamond items to grid cells and handles selection, keeping mCurCheckImg and
     * mCurComboImg pointing at the selected row's views.
     */
    class DiamondAdapter extends AbsListAdapter<WaDiamond> {
        public DiamondAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Cells are recycled, so each bind resets both marks before applying this item's
            // state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_diamonds, null);
                holder.mDiamondImg = (ImageView) convertView.findViewById(R.id.img_diamond_pic);
                holder.mDiamondName = (TextView) convertView.findViewById(R.id.tv_diamond_name);
                holder.mComboImg = (ImageView) convertView.findViewById(R.id.img_combo_flag);
                holder.mCheckImg = (ImageView) convertView.findViewById(R.id.img_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WaDiamond diamond = getList().get(position);
            ImageLoaderUtil.loadImage(diamond.pic, holder.mDiamondImg, R.drawable.transparent);
            holder.mDiamondName.setText(diamond.name);
            holder.mCheckImg.setVisibility(View.GONE);
            holder.mComboImg.setVisibility(View.GONE);
            if (diamond.iscombo == 1) {
                holder.mComboImg.setVisibility(View.VISIBLE);
            }
            // Selection is matched by id, so the check mark follows the selected gift when its
            // cell is rebound; a check mark replaces the combo flag.
            if (mCurWaDiamond != null && mCurWaDiamond.id.equals(diamond.id)) {
                holder.mComboImg.setVisibility(View.GONE);
                holder.mCheckImg.setVisibility(View.VISIBLE);
                holder.mCheckImg.setImageResource(R.drawable.ic_select_blue);
                mCurCheckImg = holder.mCheckImg;
                mCurComboImg = holder.mComboImg;
            } else if (holder.mCheckImg == mCurCheckImg) {
                mCurCheckImg = null;
                mCurComboImg = null;
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap on a cell ends an active combo streak before the selection changes.
                    showCombo(false);
                    // With no selection, this gift becomes selected.
                    if (mCurWaDiamond == null) {
                        if (diamond.iscombo == 1) {
                            holder.mComboImg.setVisibility(View.GONE);
                        }
                        holder.mCheckImg.setVisibility(View.VISIBLE);
                        holder.mCheckImg.setImageResource(R.drawable.ic_select_blue);
                        mCurCheckImg = holder.mCheckImg;
                        mCurComboImg = holder.mComboImg;
                        mCurWaDiamond = diamond;
                    } else if (!mCurWaDiamond.id.equals(diamond.id)) {
                        if (mCurWaDiamond.iscombo == 1 && mCurComboImg != null) {
                            mCurComboImg.setVisibility(View.VISIBLE);
                        }
                        if (mCurCheckImg != null) {
                            mCurCheckImg.setVisibility(View.GONE);
                        }

                        holder.mCheckImg.setVisibility(View.VISIBLE);
                        holder.mCheckImg.setImageResource(R.drawable.ic_select_blue);
                        mCurCheckImg = holder.mCheckImg;
                        mCurComboImg = holder.mComboImg;
                        mCurWaDiamond = diamond;
                    } else {
                        mCurCheckImg = null;
                        mCurComboImg = null;
                        mCurWaDiamond = null;
                        if (diamond.iscombo == 1) {
                            holder.mComboImg.setVisibility(View.VISIBLE);
                        }
                        holder.mCheckImg.setVisibility(View.GONE);
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Caches a cell's child views in its tag so rebinding skips findViewById.
     */
    class ViewHolder {
        public ImageView mDiamondImg; //钻石图片
        public TextView mDiamondName; //钻石名称
        public ImageView mComboImg; //combo标示
        public ImageView mCheckImg; //选中标示
    }
}
