/*
 * A header row for the gift bag list that shows one of two layouts, depending on whether the red
 * pack was grabbed. Each constructor inflates the same layout into this view and caches its child
 * views. setHeaderValue then picks a layout and fills its texts from a LiveGiftBagContent.
 */
package com.belvilor.android.general_video.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.LiveGiftBagContent;

@SuppressWarnings("unused")
public class LiveGiftBagHeaderView extends RelativeLayout {
	/**
	 * Children of the not-grabbed layout: the container plus its title and description texts.
	 */
	private LinearLayout mUnLoginLayout;
	private TextView mUnLoginTitle;
	private TextView mUnLoginDes;
	/**
	 * Children of the grabbed layout: the container plus its title, amount and description texts.
	 */
	private LinearLayout mLoginLayout;
	private TextView mLoginTitle;
	private TextView mLoginMoney;
	private TextView mLoginDes;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftBagHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can only succeed after it.
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);

		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);
	}

	public LiveGiftBagHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);

		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);
	}

	public LiveGiftBagHeaderView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_bag_header_view, this);

		mUnLoginLayout = (LinearLayout) findViewById(R.id.llayout_unlogin_header);
		mUnLoginTitle = (TextView) findViewById(R.id.tv_unlogin_title);
		mUnLoginDes = (TextView) findViewById(R.id.tv_unlogin_desc);
		mLoginLayout = (LinearLayout) findViewById(R.id.llayout_login_header);
		mLoginTitle = (TextView) findViewById(R.id.tv_login_title);
		mLoginMoney = (TextView) findViewById(R.id.tv_login_money);
		mLoginDes = (TextView) findViewById(R.id.tv_login_desc);

	}

	/**
	 * content must not be null, since its fields are read without a check. Calling it again with
	 * new content switches layouts correctly.
	 */
	public void setHeaderValue(LiveGiftBagContent content){
		// Both layouts are hidden first so that exactly one is visible when the method returns,
		// whatever an earlier call showed.
		mLoginLayout.setVisibility(View.GONE);
		mUnLoginLayout.setVisibility(View.GONE);

		if(content.isGrabbed){//抢到了红包
			mLoginLayout.setVisibility(View.VISIBLE);
			mLoginTitle.setText(content.firstMsg);
			// The amount is prefixed with the yuan sign through a positional %s, so a
			// giftPackMoney of 8.88 is shown as "￥8.88".
			mLoginMoney.setText(String.format("￥%1$s", content.giftPackMoney));
			mLoginDes.setText(content.secondMsg);
		}else {//没抢到
			mUnLoginLayout.setVisibility(View.VISIBLE);
			mUnLoginTitle.setText(content.firstMsg);
			mUnLoginDes.setText(content.secondMsg);
		}
	}

}
