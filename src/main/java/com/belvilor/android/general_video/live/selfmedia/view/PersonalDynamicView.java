/*
 * Shows a sideways-scrolling strip of a user's dynamic cards together with a total count.
 * setDynamicList supplies the anchor, the count and the cards. A tap on a card opens a
 * text-and-image detail screen or a video player, depending on the card's trend type. A tap
 * anywhere else on the view opens that user's full dynamic list, with mRefer passed along to every
 * screen it opens.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalDynamicAdapter;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.UserDynamicActivity;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

import java.util.List;

public class PersonalDynamicView extends LinearLayout implements AbsRecyclerViewHolder.OnItemClickListener, View.OnClickListener {
    private TextView mDynamicCountTv;
    private View mRootView;
    private Anchor mAnchor;
    private PersonalDynamicAdapter mDynamicAdapter;
    private String mRefer;

    /**
     * The refer string goes to the adapter and is also kept in mRefer for the screens that
     * onItemClick and onClick open.
     */
    public PersonalDynamicView(Context context,String refer) {
        super(context);
        inflate(getContext(), R.layout.include_personal_dynamic_view,this);
        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        // A horizontal LinearLayoutManager makes the card list scroll sideways.
        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(mgr);
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), refer);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        // The whole view listens for clicks, and onClick acts only when the clicked view is this
        // one.
        setOnClickListener(this);
        this.mRefer = refer;
    }

    public PersonalDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_dynamic_view,this);
        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(mgr);
        // In the two attribute-set constructors mRefer is never assigned, so it is still null when
        // it is handed to the adapter here.
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), mRefer);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_personal_dynamic_view,this);
        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(mgr);
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), mRefer);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        setOnClickListener(this);
    }

    /**
     * The count text changes only when totalCount is above 0, so a 0 keeps the previous text. The
     * anchor is stored even when the list is empty.
     */
    public void setDynamicList(int totalCount,Anchor anchor,List<CardContent.Card> dynamicCardList){
        this.mAnchor = anchor;
        if (totalCount >0){
            mDynamicCountTv.setText(String.valueOf(totalCount));
        }

        // An empty list hides the strip and clears the adapter. A non-empty list shows the strip
        // and replaces the adapter's contents.
        if(CommonUtil.isEmpty(dynamicCardList)){
            mRootView.setVisibility(GONE);
            mDynamicAdapter.clean();
            mDynamicAdapter.notifyDataSetChanged();
        }else{
            mRootView.setVisibility(VISIBLE);
            mDynamicAdapter.setList(dynamicCardList);
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current list, whose items are cast to
        // CardContent.Card.
        CardContent.Card card = (CardContent.Card) mDynamicAdapter.getList().get(position);
        // Only cards whose ct is "trend" and that carry a trend are handled. "trend_tuwen" opens
        // the detail screen, "trend_video" with a video opens the player, and any other card does
        // nothing.
        if("trend".equals(card.ct) && card.trend != null){
            if("trend_tuwen".equals(card.trend.type)){
                DynamicDetailActivity.invoke(getContext(), card.trend, mRefer, -1);
            }else if("trend_video".equals(card.trend.type) && card.trend.video != null){
                PlayActivity.invoke(getContext(), card.trend.video, -1, mRefer);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setDynamicList has supplied an anchor.
        if(v == this && mAnchor != null){
            UserDynamicActivity.invoke(getContext(),mRefer,mAnchor);
        }
    }
}
