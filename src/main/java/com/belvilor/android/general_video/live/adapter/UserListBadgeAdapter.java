/*
 * Binds badges into list rows showing each badge's large picture, with a text label shown only on
 * the first row and only when that badge has an id. Views are reused, but their children are
 * looked up again on every bind.
 */
package com.belvilor.android.general_video.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class UserListBadgeAdapter extends AbsListAdapter<Badge>{

    public UserListBadgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        if(view == null){
            view = View.inflate(mContext, R.layout.list_item_badge, null);
        }

        ImageView circleImageView = (ImageView)  view.findViewById(R.id.cir_user_badge);
        TextView badgeTv = (TextView) view.findViewById(R.id.tv_chat_badge);

        Badge badge = getList().get(pos);
        // When StringUtil.isNotNull rejects bigPic, the transparent drawable is set directly so a
        // recycled row does not keep the previous badge's picture.
        if(StringUtil.isNotNull(badge.bigPic)){
            ImageLoaderUtil.loadImage(badge.bigPic,circleImageView, R.drawable.transparent);

        }else{
            circleImageView.setImageResource(R.drawable.transparent);
        }

        // Hidden first and shown again only at position 0, so recycled rows at other positions
        // never keep the label visible.
        badgeTv.setVisibility(View.GONE);
        if(pos == 0 && StringUtil.isNotNull(badge.badgeId)){
            badgeTv.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
