/*
 * Shows cards as thumbnail tiles. inflateView and getViewHolder build a DynamicViewHolder over the
 * list_item_relate_snap layout, and onBindViewHolder fills in its picture and play badge. Only
 * cards with ct "trend" and a non-null trend are bound. A trend_tuwen card shows its first picture
 * with the play badge hidden. Every other trend type shows its video cover with the badge visible.
 */
package com.belvilor.android.general_video.live.selfmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

public class PersonalDynamicAdapter extends AbsRecyclerAdapter<CardContent.Card> {

    public PersonalDynamicAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_relate_snap, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new DynamicViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // Null cards and non-trend cards skip all binding, so their recycled holder keeps the
        // views from its previous position.
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card dynamic = getList().get(position);
            if (dynamic != null) {
                // The cast holds because getViewHolder only ever creates DynamicViewHolder.
                DynamicViewHolder dynamicHolder = (DynamicViewHolder) holder;
                if ("trend".equals(dynamic.ct) && dynamic.trend != null) {
                    if ("trend_tuwen".equals(dynamic.trend.type)) {
                        dynamicHolder.mPlayFlag.setVisibility(View.GONE);
                        if (dynamic.trend.tuwen != null && !CommonUtil.isEmpty(dynamic.trend.tuwen.picUrls)) {
                            ImageLoaderUtil
                                    .loadImage(dynamic.trend.tuwen.picUrls.get(0), dynamicHolder.mDynamicPic);
                        } else {
                            // Reached when tuwen is null or has no picUrls; loadImage is still
                            // called with null rather than skipped.
                            ImageLoaderUtil.loadImage(null, dynamicHolder.mDynamicPic);
                        }
                    } else {
                        // Any type other than "trend_tuwen", including a null type, is handled as
                        // a video.
                        dynamicHolder.mPlayFlag.setVisibility(View.VISIBLE);
                        if (dynamic.trend.video != null) {
                            ImageLoaderUtil.loadImage(dynamic.trend.video.imgUrl, dynamicHolder.mDynamicPic);
                        } else {
                            ImageLoaderUtil.loadImage(null, dynamicHolder.mDynamicPic);
                        }
                    }
                }
            }
        }
    }

    /**
     * initView looks up the two image views from the item view. The fields are private, but the
     * enclosing adapter reads them directly because this is an inner class.
     */
    public class DynamicViewHolder extends AbsRecyclerViewHolder {

        private ImageView mDynamicPic;

        private ImageView mPlayFlag;

        public DynamicViewHolder(Context mContext, View itemView) {
            super(mContext, itemView);
        }

        @Override
        protected void initView(View itemView) {
            mDynamicPic = (ImageView) itemView.findViewById(R.id.img_snap_pic);
            mPlayFlag = (ImageView) itemView.findViewById(R.id.img_play_flag);
        }

    }
}
