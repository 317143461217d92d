/*
 * Shows a recommended-app banner from the card's waquAdvert. The image height is a third of the
 * screen width. Each bind records a scan event with the value "3". A tap logs a click event and
 * opens a confirmation dialog; confirming starts the download service and queues the advert's APK
 * download. The dialog is created once and reused, and its text and buttons are reset on every
 * tap.
 */
package com.belvilor.android.general_video.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.manager.DownloadApkManager;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

/**
 * 广告推荐信息控件, Include
 */
public class CardRecomAd extends AbstractCard<CardContent.Card> implements OnClickListener {

	private ImageView mRecomAdTipTv;

	/**
	 * The dialog is created lazily on the first tap and kept for later taps.
	 */
	private CommonDialog mForChildrenDialog;

	public CardRecomAd(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardRecomAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public CardRecomAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_recom_ad, this);
		mRecomAdTipTv = (ImageView) findViewById(R.id.iv_recom_ad_tip);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// Cards without waquAdvert are skipped completely, so nothing is bound and no scan is
		// recorded.
		if (card != null && card.waquAdvert!= null) {
			this.mCard = card;

			setValue();
			// The scan event fires on every bind, including when a recycled view is rebound.
			analyticsScanedLcws(position, "3");
		}
	}

	/**
	 * 给推荐广告赋值
	 */
	private void setValue() {
		// With a width of 1080 from getRtScreenWidth, the banner is 360 tall.
		mRecomAdTipTv.getLayoutParams().height = ScreenUtil.getRtScreenWidth(mContext) / 3;
		ImageLoaderUtil.loadImage(mCard.waquAdvert.imageUrl, mRecomAdTipTv);
		mRecomAdTipTv.setOnClickListener(this);
	}

	// 点击弹出下载确认框
	@Override
	public void onClick(View v) {
		if (v == mRecomAdTipTv) {
			if(mContext != null) {
				// 广告点击统计
				Analytics.getInstance().event("adcli", "refer:" + getCardRefer());
				if(mForChildrenDialog == null) {
					mForChildrenDialog = new CommonDialog(mContext);
				}

				// The message and listeners are set again on each tap, so they follow whichever
				// card was bound last.
				mForChildrenDialog.setMessage(mCard.waquAdvert.desc);
				mForChildrenDialog.setCancelListener("取消", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mForChildrenDialog.hideDialog();
					}
				});
				mForChildrenDialog.setPositiveListener("确认", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The download service is started before the advert is handed to the
						// manager's download call.
						DownloadApkManager.startApkDownLoadService();
						DownloadApkManager.getInstance().startApkDownLoad(mCard.waquAdvert);
						mForChildrenDialog.hideDialog();
					}
				});
				mForChildrenDialog.showDialog();

			}
		}
	}
}
