/*
 * Overlay that shows an ad while playback is paused. It takes ads from the pause-ad list held by
 * AppAdUtil in rotating order, loads the picture, logo and flag images, reports the impression to
 * the ad object and saves a LadEvent row. A tap on the picture sends an "adcli" analytics event
 * and forwards the click to the ad, while the close button only hides the overlay. showAdView sets
 * both the player and the current ad that the click handler relies on.
 */
package com.belvilor.android.general_video.player.playview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.utils.AppAdUtil;

import java.util.List;

public class PlayPauseAd extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Player whose activity supplies the referrer and sequence for analytics; assigned in
     * showAdView.
     */
    private PlayView mPlayer;
    private RelativeLayout mAdRlayout;
    /**
     * Ad currently shown, kept so a later picture click reports and forwards to the same ad.
     */
    private IBaseAd nativeResponse;
    private ImageView mAdPicIv;
    private ImageView mAdCloseTv;
    private ImageView mAdLogoIv;
    private ImageView mAdFlagIv;

    public PlayPauseAd(Context context) {
        super(context);
        init(context);
    }

    public PlayPauseAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the ad layout into this view. Only the picture and the close button get click
     * handling; the logo and the flag do not.
     */
    private void init(Context mContext) {
        this.mContext = mContext;
        LayoutInflater.from(mContext).inflate(R.layout.include_play_pause_ad, this);

        mAdRlayout = (RelativeLayout) findViewById(R.id.ad_rlayout);
        mAdPicIv = (ImageView) findViewById(R.id.iv_ad_pic);
        mAdCloseTv = (ImageView) findViewById(R.id.ic_pause_ad_close);
        mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
        mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);

        mAdPicIv.setOnClickListener(this);
        mAdCloseTv.setOnClickListener(this);
    }

    public void showAdView(PlayView videoPlayer) {
        // If the layout failed to provide the container, nothing is shown or recorded.
        if (mAdRlayout != null) {
            mPlayer = videoPlayer;
            List<IBaseAd> adList = AppAdUtil.getInstance().getPauseAdList();
            // With no pause ads available, the overlay is hidden.
            if (CommonUtil.isEmpty(adList)) {
                setVisibility(View.GONE);
                return;
            }

            // The next index to show is kept in AppAdUtil across calls and reset to 0 once it
            // passes the end, not taken modulo. With 3 ads, a stored index of 3 or of 5 both show
            // ad 0 and store 1.
            int adIndex = AppAdUtil.getInstance().getPauseAdShowIndex();
            if (adIndex >= adList.size()) {
                adIndex = 0;
            }
            nativeResponse = adList.get(adIndex);
            // A null entry hides the overlay without advancing the stored index, so the same slot
            // is tried again next time.
            if (nativeResponse == null) {
                setVisibility(View.GONE);
                return;
            }

            setVisibility(View.VISIBLE);
            // The index is advanced only once a real ad is about to be shown.
            AppAdUtil.getInstance().setPauseAdShowIndex(adIndex + 1);
            LogUtil.d("---imageurl = " + nativeResponse.getImageUrl());
            ImageLoaderUtil.loadImage(nativeResponse.getImageUrl(), mAdPicIv);

            // Both the logo and the flag are loaded with a transparent drawable passed to the
            // loader alongside the image URL.
            if (mAdLogoIv != null) {
                mAdLogoIv.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(nativeResponse.getAdLogoUrl(), mAdLogoIv, R.drawable.transparent);
            }
            if (mAdFlagIv != null) {
                mAdFlagIv.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(nativeResponse.getAdFlagUrl(), mAdFlagIv, R.drawable.transparent);
            }

            // 广告展示上报
            nativeResponse.handelerShow(mAdRlayout);
            // Records the impression at position 1, with type "1" for app-download ads and "0"
            // otherwise; mPlayer must already be set here, which the assignment above ensures.
            analyticsScanedLads(1, AppAdUtil.getInstance().getPauseAdId(), AppAdUtil.getInstance().getAdTitle(nativeResponse.getTitle()),
                    (nativeResponse.isDownloadApp() ? "1" : "0"));
        }
    }

    /**
     * Checks visibility alone, so both GONE and INVISIBLE count as not shown.
     */
    public boolean isAdShow() {
        if (this.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // nativeResponse is only non-null after showAdView has also assigned mPlayer, so the
        // player lookup in the event is reached only once a player exists. The analytics event is
        // sent before the click is handed to the ad.
        if (v == mAdPicIv) {
            if (nativeResponse != null) {
                String adTitle = AppAdUtil.getInstance().getAdTitle(nativeResponse.getTitle());
                Analytics.getInstance().event("adcli", "title:" + adTitle,
                        "type:" + (nativeResponse.isDownloadApp() ? "1" : "0"), "pos:"
                                + 1, "refer:" + mPlayer.getActivity().getRefer() + "_pause",
                        "rseq:" + mPlayer.getActivity().getReferSeq());

                nativeResponse.handelerClick(mAdRlayout);
            }
        } else if (v == mAdCloseTv) {
            // Closing only hides the overlay; the current ad and the rotation index stay as they
            // are.
            setVisibility(View.GONE);
        }
    }

    /**
     * Builds a LadEvent from the current time in milliseconds, the ad id and the player's referrer
     * tagged "_pause", then fills in position, type and title before saving it through the DAO.
     */
    private void analyticsScanedLads(int pos, String ladId, String adTitle,
                                     String ladType) {
        LadEvent ladEvent = new LadEvent(String.valueOf(System.currentTimeMillis()), ladId,
                mPlayer.getActivity().getRefer() + "_pause", mPlayer.getActivity().getReferSeq());
        ladEvent.position = pos;
        ladEvent.type = ladType;
        ladEvent.title = adTitle;
        DaoManager.getDao(LadEventDao.class).save(ladEvent);
    }
}
