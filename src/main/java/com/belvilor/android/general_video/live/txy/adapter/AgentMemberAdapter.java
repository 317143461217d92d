/*
 * Shows a list of Anchor records as round avatar images in a recycler list. inflateView builds
 * each row from the member item layout. getViewHolder wraps the row in a MemberHolder, whose
 * initView finds the avatar view. onBindViewHolder then loads the picAddress of the Anchor at that
 * position into it.
 */
package com.belvilor.android.general_video.live.txy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class AgentMemberAdapter extends AbsRecyclerAdapter<Anchor> {

    public AgentMemberAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's root element are not applied
        // against the list parent.
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new MemberHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder absRecyclerViewHolder, int position) {
        // The cast holds because getViewHolder returns a MemberHolder for every viewType.
        MemberHolder holder = (MemberHolder) absRecyclerViewHolder;
        Anchor info = getList().get(position);
        ImageLoaderUtil.loadImage(info.picAddress, holder.mMemberIv);
    }

    public class MemberHolder extends AbsRecyclerViewHolder {

        /**
         * Assigned in initView and stays null until that runs; it is the only view this adapter
         * binds.
         */
        public CircleImageView mMemberIv;

        public MemberHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View view) {
            mMemberIv = (CircleImageView) view.findViewById(R.id.cir_member_pic);
        }
    }
}
