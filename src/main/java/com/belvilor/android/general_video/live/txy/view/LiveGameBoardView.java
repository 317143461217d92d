/*
 * Bottom panel for the Zuanzuanle game in the live room, plus a launcher for the Yingbafang web
 * page. loadData(boolean) fetches game info, fillData writes it to the views and the count-down,
 * and showAnimation animates the jackpot bar. joinGame lowers the cached UserInfo balance before
 * posting and restores it through rollBack on failure or refund. isAlive keeps one info request in
 * flight and isSubmit one join request, and when the count-down ends it reloads the info.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.GameContent;
import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.live.model.ZuanzuanLe;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.android.volley.VolleyError;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;

/**
 * 游戏界面: 钻钻乐的面板与赢霸房 (其网页)
 */
public class LiveGameBoardView extends AbsBaseLiveView implements View.OnClickListener {

    /**
     * Latest game state; null until the first fill, and joinGame refuses to run while it is null.
     */
    ZuanzuanLe mZuanzuanLe;
    /**
     * Latest info response; fillData reads its html5Url whenever it refreshes the record page, so
     * an info load must have succeeded first.
     */
    GameContent mGameContent;
    private GameCountDownTimer mCountDownTimer;
    private TextView mJoinedCountTv;
    private TextView mMaxJoinCountTv;
    private TextView mProgressTV;
    private View mProgressDividerView;
    private TextView mGameCountDownTV;
    ProgressBar mProgressBar;

    private Button mJoinOneBtn;
    private Button mJoinAllBtn;
    private CommonWebView mOpenRecordWebview;

    /**
     * True while a join request is pending; cleared in onSuccess or by rollBack.
     */
    boolean isSubmit;
    /**
     * True while an info request is pending; hideView also clears it, so reopening may start a new
     * load even while one is still running.
     */
    boolean isAlive;
    /**
     * Diamonds deducted locally for the current join; the response callbacks read it again to send
     * it or give it back.
     */
    int mRequiredDiamond;
    private LinearLayout mPriceContainer;
    private LinearLayout mObtainContainer;

    private String mYingbafangUrl;
    /**
     * When false, loadData(boolean, String) ignores the Zuanzuanle type.
     */
    private boolean isZuanzuanleShown = true;

    /**
     * All three constructors inflate the same layout and wire the same views and listeners, so a
     * change to one must be copied to the others.
     */
    public LiveGameBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_game_board_view1, this);
        mPriceContainer = (LinearLayout) findViewById(R.id.ll_price_container);
        mObtainContainer = (LinearLayout) findViewById(R.id.ll_obtain_container);
        mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);
        mMaxJoinCountTv = (TextView) findViewById(R.id.tv_max_join_count);
        mProgressTV = (TextView) findViewById(R.id.tv_progress);
        mProgressDividerView = findViewById(R.id.view_progress_divider);
        mGameCountDownTV = (TextView) findViewById(R.id.tv_game_count_down);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress);
        mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
        mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);
        mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);
        setOnClickListener(this);
        mJoinOneBtn.setOnClickListener(this);
        mJoinAllBtn.setOnClickListener(this);
        hideWaquShow(true);

        // JavaScript is enabled for the record page that fillData loads.
        mOpenRecordWebview.getSettings().setJavaScriptEnabled(true);
    }

    public LiveGameBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_game_board_view1, this);
        mPriceContainer = (LinearLayout) findViewById(R.id.ll_price_container);
        mObtainContainer = (LinearLayout) findViewById(R.id.ll_obtain_container);
        mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);
        mMaxJoinCountTv = (TextView) findViewById(R.id.tv_max_join_count);
        mProgressTV = (TextView) findViewById(R.id.tv_progress);
        mProgressDividerView = findViewById(R.id.view_progress_divider);
        mGameCountDownTV = (TextView) findViewById(R.id.tv_game_count_down);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress);
        mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
        mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);
        mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);
        setOnClickListener(this);
        mJoinOneBtn.setOnClickListener(this);
        mJoinAllBtn.setOnClickListener(this);
        hideWaquShow(true);

        mOpenRecordWebview.getSettings().setJavaScriptEnabled(true);
    }

    public LiveGameBoardView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_game_board_view1, this);
        mPriceContainer = (LinearLayout) findViewById(R.id.ll_price_container);
        mObtainContainer = (LinearLayout) findViewById(R.id.ll_obtain_container);
        mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);
        mMaxJoinCountTv = (TextView) findViewById(R.id.tv_max_join_count);
        mProgressTV = (TextView) findViewById(R.id.tv_progress);
        mProgressDividerView = findViewById(R.id.view_progress_divider);
        mGameCountDownTV = (TextView) findViewById(R.id.tv_game_count_down);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress);
        mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
        mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);
        mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);
        setOnClickListener(this);
        mJoinOneBtn.setOnClickListener(this);
        mJoinAllBtn.setOnClickListener(this);
        hideWaquShow(true);

        mOpenRecordWebview.getSettings().setJavaScriptEnabled(true);
    }

    public void setYingbafang(String url) {
        mYingbafangUrl = url;
    }

    public void showZuanzuanleTab(boolean show) {
        isZuanzuanleShown = show;
    }

    /**
     * 钻钻乐载入游戏信息并显示面板; 赢霸房打开它的网页
     */
    public void loadData(boolean isFirst, String gameType) {
        // Zuanzuanle loads only while its tab is enabled, Yingbafang opens only after
        // setYingbafang has given a url, and any other type does nothing.
        if (LiveGameHelper.GAME_ZUANZUANLE.equals(gameType) && isZuanzuanleShown) {
            loadData(isFirst);
        } else if (LiveGameHelper.GAME_YINGBAFANG.equals(gameType) && mYingbafangUrl != null) {
            // The page opens through a Message carrying the url, a title, a refer and the live
            // activity's refer as source.
            com.belvilor.android.framework.store.model.Message msg = new com.belvilor.android.framework.store.model.Message();
            msg.url = mYingbafangUrl;
            msg.title = "赢霸房";
            msg.refer = "pcwv";
            msg.source = mAvLiveActivity.getRefer();
            CommonWebviewActivity.invoke(mAvLiveActivity, msg);
        }
    }

    /**
     * 赢霸房的奖池变了: 面板显示时重新取游戏信息
     */
    public void refreshYingbafang() {
        if (isShown()) {
            loadData(false);
        }
    }

    @Override
    public void hideView() {
        showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
        // Clearing isAlive lets the next opening start a fresh load.
        isAlive = false;
        super.hideView();
    }

    @Override
    public void showView() {
        showViewAnim(this, getAnimation(R.anim.slide_in_bottom));
        super.showView();
    }

    @Override
    public void onClick(View v) {
        // A tap on the panel background closes it; the join buttons have their own listeners, so
        // their taps arrive here with v set to the button.
        if (v == this) {
            showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
            hideView();
        } else if (v == mJoinOneBtn) {
            joinGame(1);
        } else if (v == mJoinAllBtn) {
            // Any value other than 1 means join as many times as allowed and goes to the join-all
            // endpoint.
            joinGame(-1);
        }
    }

    /**
     * Adds diamonds back to the cached UserInfo and allows another submit; called with the full
     * amount on failure and with the server's leftover on a partial join.
     */
    final void rollBack(int diamond) {
        isSubmit = false;
        UserInfo userInfo = mAvLiveActivity.getUserInfo();
        if (userInfo != null) {
            userInfo.payWadiamond += diamond;
        }
    }

    //参与游戏
    private void joinGame(final int joinTimes) {
        // Checks run in order: no game info, draw in progress, no network, no joins left, a join
        // already pending, then too few diamonds for one join, which opens recharge instead.
        if (mZuanzuanLe == null) {
            CommonUtil.showToast("未请求到游戏信息，请稍后重试");
            return;
        }
        if (mZuanzuanLe.status == 1) {
            CommonUtil.showToast("开奖中,请稍后");
            return;
        }
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
            return;
        }
        if (mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes) {
            CommonUtil.showToast("参与次数用尽，请下局再来");
            return;
        }
        if (isSubmit) {
            CommonUtil.showToast("正在提交，请稍后");
            return;
        }
        UserInfo userInfo = mAvLiveActivity.getUserInfo();
        // Needs a logged-in UserInfo; the balance is checked against one join's price even for
        // join-all.
        if (mZuanzuanLe.singleJoinWadiamond > userInfo.payWadiamond) {
            rechargeWaDiamond();
            return;
        }
        if (joinTimes == 1) {
            mRequiredDiamond = mZuanzuanLe.singleJoinWadiamond;
        } else {
            int joinCount;
            // How much the jackpot still needs to reach the draw amount.
            int realDiamond = mZuanzuanLe.lotteryWadiamond - mZuanzuanLe.jackpotWadiamond;
            if (realDiamond > userInfo.payWadiamond) {
                // Joins are what the balance or the remaining jackpot can buy, whichever is less,
                // capped by the joins left; price 10, balance 55, jackpot 100 of 300: 200 exceeds
                // 55, so 5 joins, cut to 3 if only 3 are left, and 30 diamonds are sent.
                joinCount = mZuanzuanLe.singleJoinWadiamond == 0 ? 0 : (int) (userInfo.payWadiamond / mZuanzuanLe.singleJoinWadiamond);
            } else {
                joinCount = mZuanzuanLe.singleJoinWadiamond == 0 ? 0 : realDiamond / mZuanzuanLe.singleJoinWadiamond;
            }

            if (joinCount > 0) {
                int timesLimit = mZuanzuanLe.maxJoinTimes - mZuanzuanLe.hasJoinTimes;
                joinCount = joinCount > timesLimit ? timesLimit : joinCount;
            } else {
                // A zero price or nothing affordable gives 0 joins and a charge of 0.
                joinCount = 0;
            }
            mRequiredDiamond = mZuanzuanLe.singleJoinWadiamond * joinCount;
        }
        // The cached balance drops before the request; each failure path below restores it with
        // rollBack.
        isSubmit = true;
        userInfo.payWadiamond -= mRequiredDiamond;
        new GsonRequestWrapper<GameContent>() {

            @Override
            protected String generalUrl() {
                // joinTimes 1 goes to the single-join endpoint, anything else to join-all.
                return joinTimes == 1 ? WaquAPI.getInstance().JOIN_GAME_ONE : WaquAPI.getInstance().JOIN_GAME_ALL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("gid", mZuanzuanLe.gId);
                map.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
                // Sends the same amount that was deducted locally.
                map.put("wadiamond", String.valueOf(mRequiredDiamond));
                PostParams.generalPubParams(map);
                return map;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                rollBack(mRequiredDiamond);
                CommonUtil.showToast("参与游戏失败，请稍后重试");
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                rollBack(mRequiredDiamond);
                CommonUtil.showToast("参与游戏失败，请稍后重试");
            }

            @Override
            protected void onSuccess(GameContent content) {
                // Cleared first; rollBack below clears it as well.
                isSubmit = false;
                if (content == null) {
                    CommonUtil.showToast("参与游戏失败，请稍后重试");
                    rollBack(mRequiredDiamond);
                } else {
                    if (content.success) {
                        // Writes the returned state and join counts and reloads the record page;
                        // fillData needs mGameContent from an earlier info load.
                        fillData(content.zuanzuanle, true, true);
                        // A toast appears only when zzlJoinStatus is 0, and it names the count
                        // when more than one join succeeded.
                        if (content.zzlJoinStatus == 0) {
                            if (content.zuanzuanle.successJoinTimes > 1) {
                                CommonUtil.showToast("成功参与" + content.zuanzuanle.successJoinTimes + "次");
                            } else {
                                CommonUtil.showToast("参与游戏成功");
                            }
                        }
                        // Only the part the server did not use goes back to the local balance; 30
                        // sent with 10 unused returns 10.
                        if (content.zuanzuanle.leftWadiamond > 0) {
                            rollBack(content.zuanzuanle.leftWadiamond);
                        }
                    } else {
                        // A refused join still refreshes the state, without reloading the page,
                        // and the whole deduction is restored.
                        if (content.zuanzuanle != null) {
                            //刷新一下
                            fillData(content.zuanzuanle, true, false);
                        }
                        rollBack(mRequiredDiamond);
                        CommonUtil.showToast(content.msg);
                    }
                }
            }
        }.start(1, GameContent.class);
    }

    public void loadData(final boolean isFirst) {
        // Ignored while an info request is pending.
        if (isAlive)
            return;
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.no_net_error));
            return;
        }
        // Set before the request, so calls from refreshYingbafang or the count-down while waiting
        // do nothing.
        isAlive = true;
        new GsonRequestWrapper<GameContent>() {

            @Override
            protected String generalUrl() {
                // No parameters are added here.
                ParamBuilder builder = new ParamBuilder();
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GAME_INFO);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                isAlive = false;
                CommonUtil.showToast("获取游戏信息失败，请稍后重试");
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                isAlive = false;
                CommonUtil.showToast("获取游戏信息失败，请稍后重试");
            }

            @Override
            protected void onSuccess(GameContent content) {
                isAlive = false;
                if (content == null) {
                    CommonUtil.showToast("获取游戏信息失败，请稍后重试");
                } else {
                    if (content.success) {
                        // Only the first load slides the panel in; later loads update it in place.
                        if(isFirst)
                        showView();
                        // Stored before fillData, which reads its html5Url.
                        mGameContent = content;
                        fillData(content.zuanzuanle, true,true);
                        showAnimation();
                    } else {
                        CommonUtil.showToast("获取游戏信息失败，请稍后重试");
                    }
                }
            }
        }.start(GameContent.class);
    }

    public ZuanzuanLe getCurZzl() {
        return mZuanzuanLe;
    }

    /**
     * changeView decides whether the join counts are rewritten and refreshHtml whether the record
     * page reloads; zzl must not be null.
     */
    public void fillData(ZuanzuanLe zzl, boolean changeView,boolean refreshHtml) {
        // Digit boxes are rebuilt only on the first fill or when the price or the draw amount
        // changes.
        if(mZuanzuanLe == null
                || (zzl != null && mZuanzuanLe.singleJoinWadiamond != zzl.singleJoinWadiamond)
                || mZuanzuanLe.lotteryWadiamond != zzl.lotteryWadiamond){
            generateTextViews(zzl.singleJoinWadiamond,zzl.lotteryWadiamond);
        }
        mZuanzuanLe = zzl;

        // Reloads from the stored info response, not from zzl.
        if(refreshHtml)
            mOpenRecordWebview.loadWebUrl(mGameContent.zuanzuanle.html5Url);
        if (changeView) {
            mJoinedCountTv.setText(String.valueOf(zzl.hasJoinTimes));
            mMaxJoinCountTv.setText(String.valueOf(zzl.maxJoinTimes));
        }
        // Status 0 means joining is open and shows jackpot over draw amount; status 1 is the draw,
        // which joinGame refuses, and shows a count-down; other values leave these views as they
        // were.
        if (zzl.status == 0) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            mJoinOneBtn.setText("参与一次");
            mJoinAllBtn.setVisibility(View.VISIBLE);
            mProgressTV.setText(zzl.jackpotWadiamond + "/" + zzl.lotteryWadiamond);
            mProgressDividerView.setVisibility(View.GONE);
            mGameCountDownTV.setVisibility(GONE);
        } else if (zzl.status == 1) {
            mJoinOneBtn.setText("开奖中");
            mJoinAllBtn.setVisibility(View.GONE);
            mProgressTV.setText(mZuanzuanLe.lotteryWadiamond + "");
            mProgressDividerView.setVisibility(View.VISIBLE);
            mGameCountDownTV.setVisibility(View.VISIBLE);
            // The old timer is cancelled so two count-downs never write the same text.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (zzl.lotteryLeftTime > 0) {
                // Ticks every 10 ms so the hundredths field keeps moving.
                mCountDownTimer = new GameCountDownTimer(zzl.lotteryLeftTime, 10);
                mCountDownTimer.start();
            }
        }
        if (zzl.lotteryWadiamond != 0) {
            // Fill percentage by integer division, shown 10 points higher when above 0: 50 of 200
            // gives 25 and a bar at 35, while 1 of 300 gives 0 and an empty bar.
            int pp = zzl.jackpotWadiamond * 100 / zzl.lotteryWadiamond;
            if (pp > 0) {
                mProgressBar.setProgress(pp + 10);
            } else {
                mProgressBar.setProgress(0);
            }
        }
        // Also hands the state to the game entrance kept by the live activity's helper.
        mAvLiveActivity.getLiveGameHelper().updateGameEntrance(zzl, null);
    }

    /**
     * Shows the price as at least two digit boxes and the draw amount as at least three, one
     * TextView per digit; price 5 shows 0 5 and draw amount 80 shows 0 8 0.
     */
    private void generateTextViews(int jion,int lottery) {
        mPriceContainer.removeAllViews();
        mObtainContainer.removeAllViews();
        char[] jionChar = String.valueOf(jion).toCharArray();
        char[] lotteryChar = String.valueOf(lottery).toCharArray();
        char[] jions;
        char[] lotterys;
        if(jionChar.length < 2) {
            jions = new char[] { '0', '0' };
            if(jionChar.length == 0) {
                jions[1] = '0';
            }else {
                jions[1] = jionChar[0];
            }
        }else {
            jions = jionChar;
        }
        if(lotteryChar.length < 3) {
            lotterys = new char[] { '0', '0', '0' };
            if(lotteryChar.length == 2) {
                lotterys[1] = lotteryChar[0];
                lotterys[2] = lotteryChar[1];
            }
            if(lotteryChar.length == 1) {
                lotterys[1] = '0';
                lotterys[2] = lotteryChar[0];
            }
            if(lotteryChar.length == 0) {
                lotterys[1] = '0';
                lotterys[2] = '0';
            }
        }else {
            lotterys = lotteryChar;
        }
        int padding = ScreenUtil.dip2px(getContext(),2.5f);
        int textSize = ScreenUtil.dipToSp(getContext(),7.5f);
        int margin = ScreenUtil.dip2px(getContext(),2f);
        for (int i = 0; i < jions.length; i++) {
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            tv.setBackgroundResource(R.drawable.bg_corner_trans_black3);
            tv.setPadding(padding, 0, padding, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(textSize);
            tv.setTextColor(getResources().getColor(R.color.light_yellow));
            tv.setLayoutParams(layoutParams);
            tv.setText(jions[i] + "");
            mPriceContainer.addView(tv);
        }

        for (int i = 0; i < lotterys.length; i++) {
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            tv.setBackgroundResource(R.drawable.bg_corner_trans_black3);
            tv.setPadding(padding, 0, padding, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(textSize);
            tv.setTextColor(getResources().getColor(R.color.light_yellow));
            tv.setLayoutParams(layoutParams);
            tv.setText(lotterys[i] + "");
            mObtainContainer.addView(tv);
        }
    }

    /**
     * Needs mZuanzuanLe set, as after fillData, and does nothing when the draw amount is 0.
     */
    public void showAnimation() {
        if (mZuanzuanLe.lotteryWadiamond != 0) {
            if (mZuanzuanLe.status == 0)
                mProgressTV.setText(mZuanzuanLe.jackpotWadiamond + "/" + mZuanzuanLe.lotteryWadiamond);
            else if (mZuanzuanLe.status == 1)
                mProgressTV.setText(mZuanzuanLe.lotteryWadiamond + "");
            // The bar animates from 0 to the percentage after a 200 ms delay: under 25 takes 500
            // ms, under 60 takes 1000 ms, anything higher 1500 ms.
            int pp = mZuanzuanLe.jackpotWadiamond * 100 / mZuanzuanLe.lotteryWadiamond;
            ValueAnimator animator = ValueAnimator.ofInt(0, pp);
            int duration = 0;
            if (pp < 25) {
                duration = 500;
            } else if (pp < 60) {
                duration = 1000;
            } else {
                duration = 1500;
            }
            animator.setDuration(duration);
            animator.setStartDelay(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int p = (int) animation.getAnimatedValue();
                    // Same 10-point lift as fillData, so the last frame matches the static value.
                    if (p > 0) {
                        mProgressBar.setProgress(p + 10);
                    } else {
                        mProgressBar.setProgress(0);
                    }
                }
            });
            animator.start();
        }
    }

    final class GameCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private GameCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the time left as minutes:seconds:hundredths, with minutes capped at 99;
            // 75230 ms gives 01:15:23.
            long cs = (millisUntilFinished / 1000) / 60;
            long ms = (millisUntilFinished / 1000) % 60;
            long ss = (millisUntilFinished % 1000) / 10;
            String csv = cs > 99 ? "99" : (cs < 10 ? "0" + cs : String.valueOf(cs));
            String msv = ms < 10 ? "0" + ms : String.valueOf(ms);
            String ssv = ss < 10 ? "0" + ss : String.valueOf(ss);
            mGameCountDownTV.setText(csv + ":" + msv + ":" + ssv);
        }

        @Override
        public void onFinish() {
            // Reloads the info so fillData gets the state after the draw; skipped if another info
            // request is pending.
            loadData(false);
        }
    }
}
