/*
 * Shows a live-preview banner card: one image sized to the screen width, loaded from the card's
 * prelive.imageUrl. Every constructor inflates the same layout through init. Tapping the image
 * opens LiveNoticeListActivity with the refer values held by AbstractCard.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.txy.LiveNoticeListActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 直播预告卡片
 *
 */
public class CardForecastLiveView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	
	private ImageView mImageView;
	
	public CardForecastLiveView(Context context,String refer) {
		super(context,refer);
		init();
	}

	public CardForecastLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardForecastLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card content, int position, ViewGroup viewGroup) {
		mCard = content;
		// The image loads only when the card, its prelive and a non-empty imageUrl are all
		// present. The click listener is attached in every case.
		if (mCard != null && mCard.prelive != null 
				&& StringUtil.isNotNull(mCard.prelive.imageUrl)) {
			ImageLoaderUtil.loadImage(mCard.prelive.imageUrl, mImageView);
		}
		mImageView.setOnClickListener(this);
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.card_live_forecast_view, this);
		mImageView = (ImageView) findViewById(R.id.forecast_live_img);
		// The width is the screen width minus 20dp, and the height is one sixth of that width. On
		// a 1080px screen at 3x density, 20dp is 60px, giving 1020 by 170 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ScreenUtil.getScreenWidth(mContext)-ScreenUtil.dip2px(mContext, 20), 
				(ScreenUtil.getScreenWidth(mContext)-ScreenUtil.dip2px(mContext, 20))/6);
		mImageView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// The tap ignores the card content and passes only the refer cid and refer inherited from
		// AbstractCard.
		LiveNoticeListActivity.invoke(mContext, mReferCid, mRefer);
    }
	
}
