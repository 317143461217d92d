/*
 * Base for ad cards in a feed. setAdInfo picks the ad for mPosition, fills whichever ad views the
 * subclass found, skipping any that are null, and reports the show; with no ad it only reveals the
 * empty layout. A click on any view that uses this card as its listener goes to the ad bound last.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.AppAdUtil;

/**
 * 信息流中的广告卡片。广告按卡片位置从 mListener 取 (它没有的, 取本广告位的广告存给它); 没有广告时显示 mAdemptyLayout。
 * 子类在 init 中找到这些视图, 在 setCardContent 中记下 mCard/mPosition 后调用 setAdInfo。
 */
public abstract class AbstractAdCard<T> extends AbstractCard<T> implements View.OnClickListener {

	protected AppAdGetListener mListener;
	protected RelativeLayout mAdRLayout;
	protected ImageView mAdImageIv;
	protected ImageView mAdLogoIv;
	protected ImageView mAdFlagIv;
	protected CircleImageView mAdIconIv;
	protected TextView mAdTitleTv;
	protected TextView mAdDesTv;
	protected LinearLayout mAdemptyLayout;

	/**
	 * The ad bound by the latest setAdInfo, or null when there is none, in which case onClick does
	 * nothing.
	 */
	private IBaseAd mAd;

	public AbstractAdCard(Context context, String refer) {
		super(context, refer);
	}

	public AbstractAdCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 把本位置的广告填进视图并上报展示 */
	protected void setAdInfo() {
		mAd = mListener == null ? null : mListener.getNativeResponseByPosition(mPosition);
		// The AppAdUtil fallback runs only when mListener exists, so a card without a listener
		// never gets an ad.
		if (mAd == null && mListener != null && (mAd = AppAdUtil.getInstance().getFlowAdAt(mPosition)) != null) {
			// 只存不取的页面 (用户主页、文章页): 本广告位的广告取来存给它
			mListener.setNativeResponseByPosition(mPosition, mAd);
		}
		if (mAd == null) {
			if (mAdemptyLayout != null) {
				mAdemptyLayout.setVisibility(View.VISIBLE);
			}
			// mAd stays null here, so a later click is ignored.
			return;
		}
		if (mAdemptyLayout != null) {
			mAdemptyLayout.setVisibility(View.GONE);
		}
		if (mAdTitleTv != null) {
			mAdTitleTv.setText(mAd.getTitle());
		}
		if (mAdDesTv != null) {
			mAdDesTv.setText(mAd.getDesc());
		}
		if (mAdImageIv != null) {
			ImageLoaderUtil.loadImage(mAd.getImageUrl(), mAdImageIv);
		}
		if (mAdIconIv != null) {
			ImageLoaderUtil.loadImage(mAd.getIconUrl(), mAdIconIv);
		}
		if (mAdLogoIv != null) {
			ImageLoaderUtil.loadImage(mAd.getAdLogoUrl(), mAdLogoIv, R.drawable.transparent);
		}
		if (mAdFlagIv != null) {
			ImageLoaderUtil.loadImage(mAd.getAdFlagUrl(), mAdFlagIv, R.drawable.transparent);
		}
		// Reported after the views are filled, and again on every bind of this card.
		mAd.handelerShow(this);
	}

	/** 点击交给广告处理 (打开落地页或下载) */
	@Override
	public void onClick(View v) {
		if (mAd != null) {
			mAd.handelerClick(v);
		}
	}
}
