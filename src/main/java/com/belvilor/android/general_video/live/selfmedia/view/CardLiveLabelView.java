/*
 * Section header card that always shows the fixed "热门推荐" label, whatever card it is given.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class CardLiveLabelView extends AbstractCard<AnchorContent.AnchorCard> {

    private TextView mTipView;

    public CardLiveLabelView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardLiveLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_card_label_view, this);
        mTipView = (TextView) findViewById(R.id.tv_label_view);
    }

    @Override
    public void setCardContent(AnchorContent.AnchorCard card, int position, ViewGroup viewGroup) {
        // The card and position are ignored, so the text is the same on every bind.
        mTipView.setText("热门推荐");
    }

}
