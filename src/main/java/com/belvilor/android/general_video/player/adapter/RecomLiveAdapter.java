/*
 * Shows recommended cards as images and flags the live ones. onBindViewHolder passes each card to
 * its holder's setCardValue, which picks the image source from the card's ct type.
 */
package com.belvilor.android.general_video.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

/**
 * 推荐直播适配器
 */
public class RecomLiveAdapter extends AbsRecyclerAdapter<CardContent.Card> {

    public RecomLiveAdapter(Context context, String pageFlag) {
        super(context, pageFlag);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_recom_live_view, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new RecomLiveViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        CardContent.Card card = getList().get(position);
        RecomLiveViewHolder viewHolder = (RecomLiveViewHolder) holder;
        viewHolder.setCardValue(card);
    }


    private class RecomLiveViewHolder extends AbsRecyclerViewHolder<CardContent.Card> {

        private ImageView mLivePic;
        private TextView mLiveFlag;

        public RecomLiveViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View itemView) {
            mLivePic = (ImageView) itemView.findViewById(R.id.img_live_pic);
            mLiveFlag = (TextView) itemView.findViewById(R.id.tv_live_flag);
        }

        /**
         * The flag is hidden first so a recycled holder that last showed a live card does not keep
         * it. A "live" card loads its live thumbnail and shows the flag. A "v" card with a video
         * loads the video image. Any other type loads nothing and leaves the ImageView as it was.
         */
        public void setCardValue(CardContent.Card card) {
            mLiveFlag.setVisibility(View.GONE);
            if ("live".equals(card.ct)) {
                ImageLoaderUtil.loadImage(card.live.thumbnailUrl, mLivePic);
                mLiveFlag.setVisibility(View.VISIBLE);
            } else if ("v".equals(card.ct) && card.video != null) {
                ImageLoaderUtil.loadImage(card.video.imgUrl, mLivePic);
            }
        }
    }
}
