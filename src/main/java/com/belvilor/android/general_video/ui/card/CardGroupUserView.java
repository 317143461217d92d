/*
 * Shows a card's users as CardSingleUserView rows in one container, with thin dividers between
 * them. The margin from the global_padding_15 dimension is read once in init and used to inset
 * each divider. Each setCardContent with a non-null card stores it and rebuilds the container from
 * scratch; a null card leaves the current rows in place.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.widget.NavigationMoreView;

public class CardGroupUserView extends AbstractCard<CardContent.Card> {
	private int mMargin;
	private LinearLayout mContextView;
	private NavigationMoreView mMoreView;

	public CardGroupUserView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardGroupUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position,ViewGroup parent) {
		if(card != null){
			this.mCard = card;
			layoutView();
		}
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_group_user, this);
		mContextView = (LinearLayout) findViewById(R.id.ll_context);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		mMargin = (int) getContext().getResources().getDimension(R.dimen.global_padding_15);
	}

	private void layoutView(){
		// Old rows are cleared first, so binding a new card replaces the previous users instead of
		// appending to them.
		mContextView.removeAllViews();
		if(!CommonUtil.isEmpty(mCard.users)){
			Anchor anchor;
			for(int i=0; i<mCard.users.size(); i++){
				anchor = mCard.users.get(i);
				// Null entries add no row, but the loop index still counts them.
				if(anchor != null){
					CardSingleUserView suView = new CardSingleUserView(mContext);
					// Each row gets the list index i as its position, together with this card's
					// refer.
					suView.setVaule(anchor,getCardRefer(),i);
					mContextView.addView(suView);
				}
				// A divider follows every index except the last, counted over the whole list
				// including null entries. For users [a, null, b] the container holds a, line,
				// line, b.
				if(i != mCard.users.size()-1){
					mContextView.addView(createLine(mMargin, 0, mMargin, 0));
				}
			}
		}
	}

	private View createLine(int marginsLeft, int marginsTop, int marginsRight,int marginsBottom) {
		// Full-width, 1 dp divider, inset by the given margins.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,ScreenUtil.dip2px(mContext,1));
		pm.setMargins(marginsLeft, marginsTop, marginsRight, marginsBottom);
		View line = new View(getContext());
		line.setBackgroundResource(R.color.bg_main);
		line.setLayoutParams(pm);
		return line;
	}
}
