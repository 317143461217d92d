/*
 * Shows a pre-roll ad overlay before a video and hands control to PlayView.startPlay when ads are
 * not shown or run out. start decides whether ads apply and sets up the countdown, and showAd
 * shows the next ad in the rotation that AppAdUtil keeps, records an impression and wires the
 * click listener. Countdown ticks are MSG_TICK messages posted to PreAdHandler, which, like
 * PreAdClickListener, reaches this view's state through the static accessors. pauseCountdown,
 * resumeCountdown and the skip text control the pending ticks.
 */
package com.belvilor.android.general_video.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.content.BaseAdConfigContent;
import com.belvilor.android.general_video.player.playview.PlayView;

import java.util.List;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import unnamed.PreAdClickListener;
import unnamed.PreAdHandler;

/**
 *  视频播放前贴片
 */
public class PlayPreAd extends RelativeLayout implements View.OnClickListener {
    private static final int MSG_TICK = 111;
    private static final int MSG_RESERVED = 112;

    private Context context;
    private PlayView playView;
    private RelativeLayout adContainer;
    private ImageView adImageView;
    private ImageView adLogoView;
    private ImageView adFlagView;
    private TextView skipView;
    private TextView adTitleView;
    private TextView adDescView;

    private int adDuration; // 广告展示时长
    private int remainingSeconds; // 前贴剩余时长
    private int adIndex; // 统计第几个广告位

    // 供外部处理器和监听器访问
    public static int getRemainingSeconds(PlayPreAd ad) {
        return ad.remainingSeconds;
    }

    public static void showNextAd(PlayPreAd ad, boolean needCountDown) {
        ad.showAd(needCountDown);
    }

    public static TextView getSkipView(PlayPreAd ad) {
        return ad.skipView;
    }

    /**
     * Post-decrement: it returns the count before lowering it, so 5 returns 5 and leaves 4.
     */
    public static int decrementRemaining(PlayPreAd ad) {
        return ad.remainingSeconds--;
    }

    public static int getAdDuration(PlayPreAd ad) {
        return ad.adDuration;
    }

    public static RelativeLayout getAdContainer(PlayPreAd ad) {
        return ad.adContainer;
    }

    public static PlayView getPlayView(PlayPreAd ad) {
        return ad.playView;
    }

    public static int getAdIndex(PlayPreAd ad) {
        return ad.adIndex;
    }

    public static Context getHostContext(PlayPreAd ad) {
        return ad.context;
    }

    public PlayPreAd(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PlayPreAd(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * 初始化
     */
    private void initViews(Context context) {
        // The container starts hidden, so isShowing reports false until showAd runs.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.include_play_pread, this);
        adContainer = (RelativeLayout) findViewById(R.id.ad_rlayout);
        adImageView = (ImageView) findViewById(R.id.iv_ad_pic);
        skipView = (TextView) findViewById(R.id.tv_jump_ad);
        adTitleView = (TextView) findViewById(R.id.tv_ad_title);
        adDescView = (TextView) findViewById(R.id.tv_ad_des);
        adLogoView = (ImageView) findViewById(R.id.iv_ad_logo);
        adFlagView = (ImageView) findViewById(R.id.iv_ad_flag);
        skipView.setOnClickListener(this);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * 开展播放开展广告
     */
    public void start(PlayView playView) {
        // Any earlier ad is hidden before deciding what to do.
        adContainer.setVisibility(View.GONE);
        this.playView = playView;

        List<BaseAdConfigContent.Pre> adList = AppAdUtil.getInstance().getPreConfigs();

        // With no network, no pre-roll configuration or no ads from getAds(0), playback starts at
        // once without an ad.
        if (!NetworkUtil.isConnected(getContext())
                || CommonUtil.isEmpty(adList)
                || CommonUtil.isEmpty(AppAdUtil.getInstance().getAds(0))) {
            this.playView.startPlay();
        } else {
            // When playback continues and the first configuration allows skipping, no ad is shown.
            if (this.playView.isContinuePlay() && adList.get(0).skip) {
                this.playView.startPlay();
            } else {
                reset();
                // Durations of 2 or less are raised to 5 seconds. Three configurations of 8
                // seconds give a countdown of 24; three with a duration of 2 give 15.
                this.adDuration = adList.get(0).duration <= 2 ? 5 : adList.get(0).duration;
                this.remainingSeconds = adList.size() * adDuration;
                showAd(true);
            }
        }
    }

    public void reset() {
        adDuration = 0;
        remainingSeconds = 0;
        adIndex = 0;
        // Dropping every pending message stops any running tick chain.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Assigned before the constructor body runs, so reset and showAd can use it.
     */
    private Handler handler = new PreAdHandler(this);

    /**
     * 展示广告
     */
    private void showAd(boolean needCountDown) {
        if (adContainer != null) {
            List<IBaseAd> adList = AppAdUtil.getInstance().getAds(0);
            // With no ads, or a null entry at the chosen index, the countdown is reset and
            // playback starts instead.
            if (CommonUtil.isEmpty(adList)) {
                reset();
                playView.startPlay();
            } else {
                int index = AppAdUtil.getInstance().getPreAdIndex();
                // The stored index wraps: with 3 ads an index of 3 becomes 0, and 1 is stored for
                // the next call.
                index = index >= adList.size() ? 0 : index;
                IBaseAd ad = adList.get(index);
                if (ad == null) {
                    reset();
                    playView.startPlay();
                } else {
                    // A tick is posted only when asked, so later calls can show another ad without
                    // starting a second chain alongside the running one.
                    if (needCountDown) {
                        handler.sendEmptyMessage(MSG_TICK);
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    skipView.setVisibility(View.VISIBLE);
                    AppAdUtil.getInstance().setPreAdIndex(index + 1);

                    LogUtil.d("---imageurl = " + ad.getImageUrl());
                    ImageUtil.loadImage(ad.getImageUrl(), adImageView);
                    adTitleView.setText(ad.getTitle());
                    adDescView.setText(ad.getDesc());

                    if (adLogoView != null) {
                        adLogoView.setVisibility(View.VISIBLE);
                        ImageUtil.loadImage(ad.getAdLogoUrl(), adLogoView, R.drawable.transparent);
                    }

                    if (adFlagView != null) {
                        adFlagView.setVisibility(View.VISIBLE);
                        ImageUtil.loadImage(ad.getAdFlagUrl(), adFlagView, R.drawable.transparent);
                    }
                    // Passes the container to the ad, then records the impression with adIndex as
                    // its position before advancing it.
                    ad.handelerShow(adContainer);
                    reportEvent(adIndex, AppAdUtil.getInstance().getPreAdId(), AppAdUtil.getInstance().getAdTitle(ad.getTitle()), ad.isDownloadApp() ? "1" : "0");
                    adIndex++;

                    adContainer.setOnClickListener(new PreAdClickListener(this, ad));
                }
            }
        }
    }

    /**
     * 当前正在展示广告
     */
    public boolean isShowing() {
        return adContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 暂停前贴倒计时
     */
    public void pauseCountdown() {
        // Removes every pending message, not only ticks; when nothing is left to count, it does
        // nothing.
        if (remainingSeconds > 0) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 恢复前贴倒计时
     */
    public void resumeCountdown() {
        // The hasMessages check keeps a second tick chain from starting.
        if (remainingSeconds > 0 && !handler.hasMessages(MSG_TICK)) {
            handler.sendEmptyMessage(MSG_TICK);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == skipView) {
            // Clears pending messages, zeroes the count and posts one tick so the handler runs
            // with nothing left; the skip is then logged with the current ad position.
            pauseCountdown();
            remainingSeconds = 0;
            handler.sendEmptyMessage(MSG_TICK);
            Analytics.getInstance().event("adskip", "pos:" + adIndex, "refer:" + playView.getActivity().getRefer() + "_pre2", "rseq:" + playView.getActivity().getReferSeq());
        }
    }

    private void reportEvent(int pos, String id, String title, String type) {
        // Saves an impression record keyed by the current time in milliseconds, using the same
        // _pre2 refer suffix as the skip event.
        LadEvent ladEvent = new LadEvent(System.currentTimeMillis() + "",
                id, playView.getActivity().getRefer() + "_pre2", playView.getActivity().getReferSeq());
        ladEvent.position = pos;
        ladEvent.type = type;
        ladEvent.title = title;
        DaoManager.getDao(LadEventDao.class).save(ladEvent);
    }

}
