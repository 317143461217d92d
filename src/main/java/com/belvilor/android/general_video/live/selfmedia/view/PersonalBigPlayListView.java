/*
 * Personal-page variant of the big playlist card. After the base class binds the card, it sets a
 * top margin of global_padding on the playlist layout and reports the shown playlist for
 * analytics.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.card.AbsCardBigPlayListView;

public class PersonalBigPlayListView extends AbsCardBigPlayListView {

    public PersonalBigPlayListView(Context context, String refer) {
        super(context, refer);
    }

    public PersonalBigPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalBigPlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        super.setCardContent(card, position, viewGroup);
        // Assumes the layout's params are LinearLayout.LayoutParams. The object is changed in
        // place, with the left, right and bottom margins set to zero.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCardBigPlayListLayout.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.global_padding), 0, 0);
        // Reports mCard.playlist together with this card's refer and mPosition.
        analyticsScanedPlids(mCard.playlist, getCardRefer(), mPosition);
    }
}
