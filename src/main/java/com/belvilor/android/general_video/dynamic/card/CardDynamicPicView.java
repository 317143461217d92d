/*
 * Card that wraps a DynamicPicTextView for one trend item. setCardContent stores the card and its
 * position, then pushes the refer, position, adapter and trend into the inner view. After that it
 * reports the item to analyticsScanedDynamics.
 */
package com.belvilor.android.general_video.dynamic.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.view.DynamicPicTextView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class CardDynamicPicView extends AbstractCard<CardContent.Card> {

	private DynamicPicTextView mDynamicView;
	private int mPosition;
	private DynamicActionListener mDynamicActionListener;

	public CardDynamicPicView(Context context, String refer, DynamicActionListener dynamicActionListener){
		super(context, refer);
		// The listener is stored before initView runs, because initView hands it to the inner
		// view.
		this.mDynamicActionListener = dynamicActionListener;
		initView();
	}

	/**
	 * This layout constructor sets no listener, so the inner view receives null.
	 */
	public CardDynamicPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	
	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.layer_item_dynamic_pic, this);
		mDynamicView = (DynamicPicTextView) findViewById(R.id.view_dynamic_pic);
		mDynamicView.setDynamicActionListener(mDynamicActionListener);
	}
	
	private void setDynamicInfo(){
		if(mCard != null && mCard.trend!= null){
			mDynamicView.setRefer(getCardRefer());
			mDynamicView.setPosition(mPosition);
			mDynamicView.setAdapter(mAdapter);
			mDynamicView.setDynamicValue(mCard.trend);
		}
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a trend returns early, so the view keeps whatever it last displayed.
		if (card == null || card.trend == null) {
			return;
		}
		this.mCard = card;
		this.mPosition = position;
		setDynamicInfo();
		analyticsScanedDynamics(card.trend, getCardRefer(), mPosition);
	}
}
