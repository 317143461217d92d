/*
 * Shows a row of recommended live streams, with one CardIncludeLiveView child per Live in
 * card.lives. Rebinding reuses existing children, removing extras or appending missing ones
 * instead of rebuilding. Each bind records a scan event for every live and a "chipps" event
 * carrying refer, position and a sequence value. That value is the BaseActivity's getReferSeq when
 * the Context is a BaseActivity, and the current time otherwise.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;

public class CardRecomLivesView extends AbstractCard<CardContent.Card>{

	private LinearLayout mLiveContainerLayout;
	private int mPosition;
	public CardRecomLivesView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardRecomLivesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_recom_anchor_view, this);
		
		mLiveContainerLayout = (LinearLayout) findViewById(R.id.ll_live_container);
	}
	
	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// A null card or an empty lives list skips the bind, so children from an earlier bind stay
		// visible.
		if(card!=null && !CommonUtil.isEmpty(card.lives)) {
			mPosition = position;
			this.mCard = card;

			setValueInfo();
			
			Analytics.getInstance().event("chipps", "refer:" + getCardRefer(), "pos:" + mPosition,
					"rseq:" + (mContext instanceof BaseActivity ? ((BaseActivity) mContext).getReferSeq() : System.currentTimeMillis()));
		}
	}

	/**
	 * 赋值信息
	 */
	private void setValueInfo() {
		if(mLiveContainerLayout == null || CommonUtil.isEmpty(mCard.lives)){
			return ;
		}
		// On a first bind, one child view is built per live, using the current refer, position,
		// cid and query.
		if(mLiveContainerLayout.getChildCount() == 0){
			for(Live live : mCard.lives){
				CardIncludeLiveView cardIncludeLiveView = new CardIncludeLiveView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
				cardIncludeLiveView.setLiveInfo(live);
				mLiveContainerLayout.addView(cardIncludeLiveView);
			}
		}else if(mLiveContainerLayout.getChildCount() > mCard.lives.size()){
			// The count is captured before the loop because each removal shrinks the child count.
			// For example, with 5 children and 3 lives, indices 0 to 2 are rebound, and steps 3
			// and 4 each remove the child at index 3.
			int childCount = mLiveContainerLayout.getChildCount();
			for(int i=0; i<childCount; i++){
				if(i >= mCard.lives.size()){
					// 多余的子视图总是位于 lives.size() 处
					mLiveContainerLayout.removeViewAt(mCard.lives.size());
				}else{
					CardIncludeLiveView cardIncludeLiveView = (CardIncludeLiveView) mLiveContainerLayout.getChildAt(i);
					cardIncludeLiveView.setLiveInfo(mCard.lives.get(i));
				}
			}
		}else{
			// This branch also covers an equal count: existing children are rebound in order, and
			// new children are appended only past the current child count.
			int liveSize = mCard.lives.size();
			for(int i=0; i<liveSize; i++){
				if(i < mLiveContainerLayout.getChildCount()){
					CardIncludeLiveView cardIncludeLiveView = (CardIncludeLiveView) mLiveContainerLayout.getChildAt(i);
					cardIncludeLiveView.setLiveInfo(mCard.lives.get(i));
				}else {
					CardIncludeLiveView cardIncludeLiveView = new CardIncludeLiveView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
					cardIncludeLiveView.setLiveInfo(mCard.lives.get(i));
					mLiveContainerLayout.addView(cardIncludeLiveView);
				}
			}
		}

		// Scan analytics run once per live after all child views are bound.
		for(Live live : mCard.lives){
			analyticsScanedLives(live, getCardRefer(), mPosition);
		}
	}

}
