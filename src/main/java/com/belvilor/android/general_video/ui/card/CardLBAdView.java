/*
 * Lays out an ad card: `init` inflates the ad layout and binds its views into fields inherited
 * from `AbstractAdCard`, then registers the card itself as its click listener. `setCardContent`
 * stores the card and position, then calls the inherited `setAdInfo`, which fills those views.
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

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.utils.AppAdGetListener;

public class CardLBAdView  extends AbstractAdCard<CardContent.Card> {

	public CardLBAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardLBAdView(Context context,String refer,AppAdGetListener listener) {
		super(context, refer);
		// The listener is stored before `init`, so it is in place before the views are bound.
		this.mListener =listener;
		init();
	}

	public CardLBAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_lb_ad, this);
		mAdRLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		mAdImageIv = (ImageView) findViewById(R.id.ad_main_pic_iv); 
		mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);
		mAdTitleTv = (TextView) findViewById(R.id.ad_title_tv);
		mAdemptyLayout = (LinearLayout) findViewById(R.id.ad_empty_layout);
		// The card itself handles clicks, through the `onClick` it inherits.
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position,ViewGroup viewGroup) {
		// A null card is ignored, so the previously set ad stays displayed.
		if (card != null) {
			mCard = card;				
			mPosition = position;	
			setAdInfo();
		}
	}
}
