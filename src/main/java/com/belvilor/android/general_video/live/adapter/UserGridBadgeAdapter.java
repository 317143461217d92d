/*
 * Binds each badge to a grid cell: its large picture, plus a selected background and a flag icon
 * when the badge is marked as currently on. Cells are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.belvilor.android.general_video.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class UserGridBadgeAdapter extends AbsListAdapter<Badge>{

    public UserGridBadgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Child views are looked up only when a cell is first inflated; later binds read them from
        // the holder.
        if(view == null){
            view = View.inflate(mContext, R.layout.list_item_grid_badge, null);
            holder = new ViewHolder();
            holder.mBadgeRlayout = (RelativeLayout) view.findViewById(R.id.rlayout_badge_bg);
            holder.mBadgeIv = (ImageView) view.findViewById(R.id.cir_user_badge);
            holder.mBadgeFlagIv = (ImageView) view.findViewById(R.id.img_badge_using_flag);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Badge badge = getList().get(pos);
        ImageLoaderUtil.loadImage(badge.bigPic,holder.mBadgeIv, R.drawable.transparent);
        // Selected state and flag visibility are both set on every bind, so a recycled cell never
        // keeps the state of the badge it showed before.
        holder.mBadgeRlayout.setSelected(badge.isCurrentOn);
        holder.mBadgeFlagIv.setVisibility((badge.isCurrentOn ? View.VISIBLE : View.GONE));
        return view;
    }

    class ViewHolder{
        ImageView mBadgeIv,mBadgeFlagIv;
        RelativeLayout mBadgeRlayout;
    }
}
