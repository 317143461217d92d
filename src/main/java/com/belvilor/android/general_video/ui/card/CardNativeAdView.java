/*
 * Builds a native ad list card. It inflates the card layout and stores its title, description,
 * main image, logo, flag and empty-layout views in fields inherited from AbstractAdCard. It
 * removes the content area's outer margin on a fixed set of refer pages. Binding a non-null card
 * records the card and position, then hands all ad filling to the inherited setAdInfo, so init
 * must have run first.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.utils.AppAdGetListener;

import java.util.Arrays;

/**
 * 百度原生广告
 */
public class CardNativeAdView extends AbstractAdCard<CardContent.Card>{

	public CardNativeAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardNativeAdView(Context context, String refer, AppAdGetListener adGetListener) {
		super(context, refer);
		// The listener is stored after super(...) returns and before init, so it is in place
		// before any card is bound.
		mListener = adGetListener;
		init();
	}

	public CardNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// A null card is ignored, and the view keeps whatever it showed before.
		if(card != null) {
			this.mCard = card;
			this.mPosition = position;

			setAdInfo();
		}
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_native_ad, this);
		mAdTitleTv = (TextView)findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView)findViewById(R.id.ad_des_tv);
		mAdImageIv = (ImageView)findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView)findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView)findViewById(R.id.iv_ad_flag);
		mAdemptyLayout = (LinearLayout)findViewById(R.id.ad_empty_layout);
		// Whatever mRefer the superclass constructor stored is matched against these exact
		// strings. On any listed page, the content view's margins become zero.
		String[] refers = {
				"psresult_v", 
				"psresult_all",
				"psresult_pl",
				"psresult_snap",
				"pplays",
				"ptag_video",
				"ptopic_vi",
				"ptopic_qd",
				"pqudan",
				"ptopic_snap",
				"article_detail",
				"pplayb"
		};
		// 这些页面中去掉内容区外边距
		if(Arrays.asList(refers).contains(mRefer)) {
			// The cast requires the content view's parent to be a LinearLayout. The params object
			// is changed in place, so no setLayoutParams call is made.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.rlayout_ad_content_view).getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
		}
		// The card itself is the click target, and it is handled by this class or its superclass.
		setOnClickListener(this);
	}

}
