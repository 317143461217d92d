/*
 * Shows up to three badge images in fixed slots from the badge_view layout. setBadges hides all
 * three slots, then fills them in list order and loads each picture with a transparent
 * placeholder. A badge without a picture ends the filling early.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

import java.util.List;

public class BadgeView extends RelativeLayout {

    private ImageView badge1;
    private ImageView badge2;
    private ImageView badge3;

    private View mRootView;

    public BadgeView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout and returns this, so mRootView is the
        // BadgeView itself.
        mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.badge_view, this);
        initView();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.badge_view, this);
        initView();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.badge_view, this);
        initView();
    }

    private void initView() {
        badge1 = (ImageView) mRootView.findViewById(R.id.badge1);
        badge2 = (ImageView) mRootView.findViewById(R.id.badge2);
        badge3 = (ImageView) mRootView.findViewById(R.id.badge3);
    }

    public void setBadges(List<Badge> badges) {
        // Every call first resets all slots, so a reused view never keeps badges from an earlier
        // list.
        badge1.setVisibility(View.GONE);
        badge2.setVisibility(View.GONE);
        badge3.setVisibility(View.GONE);

        if (!CommonUtil.isEmpty(badges)) {
            for (int i = 0; i < badges.size(); i++) {
                // Returns rather than skipping, so later badges also stay hidden. For example, [a,
                // no picture, c] shows only badge1.
                if (StringUtil.isNull(badges.get(i).pic)) {
                    return;
                }

                // Indexes past 2 end the loop. With five badges, only the first three are shown.
                if (i > 2) {
                    break;
                }

                switch (i) {
                    case 0:
                        badge1.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.loadImage(badges.get(i).pic, badge1, R.drawable.transparent);
                        break;
                    case 1:
                        badge2.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.loadImage(badges.get(i).pic, badge2, R.drawable.transparent);
                        break;
                    case 2:
                        badge3.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.loadImage(badges.get(i).pic, badge3, R.drawable.transparent);
                        break;
                }
            }

        }
    }
}
