/*
 * A deprecated card that shows the first picture of the card's local ad as a square image. The
 * image side is half the screen width and is set once at construction. Binding stores a non-null
 * card and loads the picture. A tap opens GuessLikeVideoActivity with this card's refer, and only
 * once a card with a local ad has been bound.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.ui.GuessLikeVideoActivity;

@Deprecated
public class CardGuessYouLike extends AbstractCard<CardContent.Card> implements View.OnClickListener{

	private ImageView mGuessYouLikeIv;
	private TextView mGuessYouLikeTitleTv;
	
	public CardGuessYouLike(Context context, String refer) {
		super(context, refer);
		initView();
	}
	
	public CardGuessYouLike(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.card_guess_you_like_view, this);
		mGuessYouLikeIv = (ImageView) findViewById(R.id.iv_guess_you_like);
		mGuessYouLikeTitleTv = (TextView) findViewById(R.id.tv_guess_you_like_title);
		// Width and height are both half the screen width: on a 720-pixel screen the image is 360
		// by 360.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext)/2, ScreenUtil.getScreenWidth(mContext)/2);
		mGuessYouLikeIv.setLayoutParams(params);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if(card != null){
			this.mCard = card;
			setData();
		}
	}
	
	private void setData(){
		// If there is no local ad or its picture list is empty, nothing is loaded and the image
		// view keeps its previous content.
		if(mCard.localAd != null && !CommonUtil.isEmpty(mCard.localAd.picList)){
			ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mGuessYouLikeIv);
		}
	}

	@Override
	public void onClick(View v) {
		// The activity receives only the context and mRefer, not any data from the card.
		if(mCard != null && mCard.localAd != null){
			GuessLikeVideoActivity.invoke(mContext,mRefer);
		}
	}
}
