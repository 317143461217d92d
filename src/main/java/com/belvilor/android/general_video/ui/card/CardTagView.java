/*
 * Shows a recommended tag name with a 'new' marker; tapping anywhere on the card opens the tag's
 * detail screen and starts a task that reports the click for that tag.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.task.ReportClickTagTask;
import com.belvilor.android.general_video.ui.TagDetailActivity;

public class CardTagView extends AbstractCard<CardContent.Card> implements
        View.OnClickListener {

    private TextView mTagName;
    private TextView mNewStatus;

    public CardTagView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_tag_item, this);
        mTagName = (TextView) findViewById(R.id.tv_tag_name);
        mNewStatus = (TextView) findViewById(R.id.tv_new);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until a card with a recTag has been bound.
        if (mCard == null || mCard.recTag == null) {
            return;
        }
        // 上报tag的点击
        TagDetailActivity.invoke(mContext, mRefer, mCard.recTag.tag);
        new ReportClickTagTask().start(mCard.recTag.tag);
    }

    @Override
    public void setCardContent(CardContent.Card data, int position, ViewGroup parent) {
        // There is no null check here: setData reads mCard.recTag directly, so data and its recTag
        // must both be non-null.
        this.mPosition = position;
        mCard = data;
        setData();
    }

    private void setData() {
        mTagName.setText(mCard.recTag.tag);
        // The marker is shown only when isNew is set and hidden otherwise, so a reused view never
        // keeps a stale marker.
        mNewStatus.setVisibility(mCard.recTag.isNew ? VISIBLE : GONE);
    }
}
