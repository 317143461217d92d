/*
 * Builds the rows of a guard-member list and picks a row kind for each position from the card's ct
 * string. Header rows are built in code on each call: a fixed-height LinearLayout holding a fixed
 * text label. Member rows inflate guard_member_item_view into a GuardMemberView, store it as the
 * view's tag, and reuse it when the recycled view is already a GuardMemberView. Each member row
 * then gets its card, the refer string and the LiveGuardView through setData.
 */
package com.belvilor.android.general_video.live.txy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.txy.view.GuardMemberView;
import com.belvilor.android.general_video.live.txy.view.LiveGuardView;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 守护成员
 */
public class GuardMemberListAdapter extends AbsListAdapter<CardContent.Card> {
    /**
     * Passed unchanged to every member row's setData.
     */
    private LiveGuardView mView;

    public GuardMemberListAdapter(Context context, String refer, LiveGuardView view) {
        super(context);
        mRefer = refer;
        mView = view;
    }

    private final static int VIEW_TYPE_GUARD_TYPE = 0;
    private final static int VIEW_TYPE_GUARD = 1;

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        View view;
        if (getItemViewType(pos) == VIEW_TYPE_GUARD_TYPE) {
            LinearLayout ll = new LinearLayout(mContext);
            view = ll;
            // The height is 38 dp converted to pixels, so the header keeps the same physical
            // height on every screen density.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 38));
            ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
            // The left padding of 20 is in raw pixels, unlike the dp-based height.
            ll.setPadding(20, 0, 0, 0);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setLayoutParams(layoutParams);

            TextView textView = new TextView(mContext);
            textView.setText("以下主播无守护");
            textView.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
            textView.setTextSize(15);
            ll.addView(textView);

        } else {
            GuardMemberView  guardView;
            // Header rows are plain LinearLayouts, so this test keeps a recycled header from being
            // treated as a member row and forces a fresh GuardMemberView instead.
            if(v==null || !(v instanceof GuardMemberView)){
                guardView = new GuardMemberView(mContext);
                // Inflating into a non-null root attaches the layout to guardView and returns
                // guardView itself, so view and its tag are the same object.
                view = LayoutInflater.from(mContext).inflate(R.layout.guard_member_item_view,
                        guardView);
                guardView.initView(view);
                view.setTag(guardView);
            }else {
                view=v;
                guardView=(GuardMemberView)view.getTag();
            }
            guardView.setData(getList().get(pos), mRefer, mView);
        }
        return view;
    }

    /**
     * Only "guardianship" cards get a member row; "card_guard_title" and any other or null ct
     * value fall through to the header type.
     */
    @Override
    public int getItemViewType(int position) {
        CardContent.Card card = mList.get(position);
        if ("card_guard_title".equals(card.ct)) {
            return VIEW_TYPE_GUARD_TYPE;
        } else {
            if ("guardianship".equals(card.ct)) {
                return VIEW_TYPE_GUARD;
            } else {
                return VIEW_TYPE_GUARD_TYPE;
            }
        }
    }

    /**
     * Set once in the constructor and forwarded to every member row.
     */
    private String mRefer;

}
