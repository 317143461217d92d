/*
 * Shows a tip line in the video feed: setCardContent copies the card's title into a single
 * TextView.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 视频流布局——提示语
 */
public class CardTitleView extends AbstractCard<CardContent.Card> {
    private TextView mTitleView;

    public CardTitleView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_card_tip_view, this);
        mTitleView = (TextView) findViewById(R.id.tv_tip_view);
    }

    @Override
    public void setCardContent(CardContent.Card data, int position, ViewGroup parent) {
        // A null card is ignored, and the view keeps whatever title it already showed.
        if (data == null) {
            return;
        }
        mCard = data;
        // When StringUtil.isNull reports the title, the text is cleared so a reused view does not
        // show the previous card's tip.
        mTitleView.setText(StringUtil.isNull(mCard.title) ? "" : mCard.title);
    }
}
