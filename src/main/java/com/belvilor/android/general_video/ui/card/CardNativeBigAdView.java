/*
 * Builds the large-image variant of the native ad card. It binds the same inherited ad fields as
 * the small card, plus the RelativeLayout that holds the main picture. It strips content margins
 * on four refer pages and sizes the picture area to half of the screen width minus a margin.
 * Binding a non-null card stores the card and position, then calls the inherited setAdInfo to fill
 * the views.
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
import com.belvilor.android.general_video.utils.AppAdGetListener;

import java.util.Arrays;

/**
 * 百度原生广告
 */
public class CardNativeBigAdView extends AbstractAdCard<CardContent.Card>{

	public CardNativeBigAdView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardNativeBigAdView(Context context, String refer, AppAdGetListener adGetListener) {
		super(context, refer);
		mListener = adGetListener;
		init();
	}

	public CardNativeBigAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// A null card leaves the previous content untouched.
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
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_native_big_ad, this);
		mAdTitleTv = (TextView)findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView)findViewById(R.id.ad_des_tv);
		mAdRLayout = (RelativeLayout)findViewById(R.id.rl_main_pic_iv);
		mAdImageIv = (ImageView)findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView)findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);
		mAdemptyLayout = (LinearLayout)findViewById(R.id.ad_empty_layout);
		// This is a shorter page list than the small card uses, so only these refers drop the
		// margin around the content view.
		String[] refers = {
				"psresult_v", 
				"psresult_all",
				"pplays",
				"pplayb"
		};
		// 这些页面中去掉内容区外边距
		if(Arrays.asList(refers).contains(mRefer)) {
			// The cast requires the content view's parent to be a LinearLayout, and the margins
			// are edited in place.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.ad_content_view).getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
		}
		// The height is the screen width minus 24 (converted by ScreenUtil.dip2px), halved. For
		// example, a width of 1080 and a converted margin of 72 give (1080 - 72) / 2 = 504. This
		// runs once per view, not per bind.
		mAdRLayout.getLayoutParams().height = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) / 2;
		setOnClickListener(this);
	}
}
