/*
 * An ad card that inflates a fixed layout, binds its views into fields inherited from the ad base
 * class, and gives the ad block a height of three eighths of the screen width. Content arrives
 * through setCardContent, which stores the card and position and then calls setAdInfo from the
 * base class. A null card is ignored, so the view keeps whatever it showed before.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.AppAdGetListener;

public class CardFallAdView extends AbstractAdCard<CardContent.Card> {

	public CardFallAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * The listener is assigned before init runs, so it is already in place while the layout is
	 * built.
	 */
	public CardFallAdView(Context context, String refer,AppAdGetListener mListener) {
		super(context, refer);
		this.mListener = mListener;
		init();
	}
	
	public CardFallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position,ViewGroup parent) {
		if(card != null){
			this.mCard = card;
			this.mPosition = position;
			setAdInfo();
		}
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_fall_ad, this);
		mAdTitleTv = (TextView) findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView) findViewById(R.id.ad_des_tv);
		mAdImageIv = (ImageView) findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);
		mAdIconIv = (CircleImageView) findViewById(R.id.iv_ad_icon);
		mAdemptyLayout = (LinearLayout) findViewById(R.id.ad_empty_layout);
		mAdRLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		// The height is changed in place on the params that inflating into this view gave the
		// block. Multiplying before dividing keeps precision: on a 1080-pixel-wide screen the
		// block is 1080 * 3 / 8 = 405 pixels tall.
		mAdRLayout.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext) * 3/8;
		
		// The card registers itself as its click listener, so the click handling it inherits
		// covers the whole card area.
		setOnClickListener(this);
	}
}
