/*
 * Turns a list of cards into the rows of the agent member list, which are either plain title rows
 * or member rows. getItemViewType picks the kind from each card's ct field. getView then builds a
 * new title row on every call, or fills a member row and reuses the recycled one when it can. The
 * refer string and Live given to the constructor go unchanged to every member row.
 */
package com.belvilor.android.general_video.popwindow.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.popwindow.live.view.AgentMemberView;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 代理成员列表
 */
public class AgentMemberListAdapter extends AbsListAdapter<CardContent.Card> {

    private static final int VIEW_TYPE_AGENT_TYPE = 0;
    private static final int VIEW_TYPE_AGENT = 1;

    /**
     * Kept only to pass to AgentMemberView.setData for each member row.
     */
    private String mRefer;
    private Live mLive;

    public AgentMemberListAdapter(Context context, String refer, Live live) {
        super(context);
        mRefer = refer;
        mLive = live;
    }

    @Override
    public int getItemViewType(int position) {
        CardContent.Card card = mList.get(position);
        // Only a card whose ct is exactly "broker" becomes a member row, and any other value, null
        // included, gives a title row; ct "show_title" fails the second test and so also lands in
        // the title branch.
        if (!"show_title".equals(card.ct) && "broker".equals(card.ct)) {
            return VIEW_TYPE_AGENT;
        } else {
            return VIEW_TYPE_AGENT_TYPE;
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(pos);
        View view = null;
        if (viewType == VIEW_TYPE_AGENT_TYPE) {
            //创建试图
            view = new LinearLayout(mContext);
            LinearLayout layout = (LinearLayout) view;
            // Title rows are built in code on every call and ignore convertView; the height is 38
            // dip converted to pixels, while the left padding of 20 is in raw pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(mContext, 38));
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_main));
            layout.setPadding(20, 0, 0, 0);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(params);
            TextView textview = new TextView(mContext);
            // The text is set only when the card exists and has a non-empty title, so a card
            // without one shows an empty bar.
            if (getList().get(pos) != null && StringUtil.isNotNull(getList().get(pos).title)) {
                textview.setText(getList().get(pos).title);
            }
            textview.setTextColor(mContext.getResources().getColor(R.color.color_22));
            textview.setTextSize(15);
            layout.addView(textview);
        } else {
            //用户头像列表
            AgentMemberView agentMemberView = new AgentMemberView(mContext);
            if (convertView == null || !(convertView instanceof AgentMemberView)) {
                // Inflating with the new AgentMemberView as root attaches the layout to it and
                // returns that root, so view is the AgentMemberView and its tag points to itself.
                view = LayoutInflater.from(mContext).inflate(R.layout.agent_member_item_view, agentMemberView);
                agentMemberView.initView(view);
                view.setTag(agentMemberView);
            } else {
                // A recycled member row carries its AgentMemberView in the tag, which replaces the
                // one made above.
                agentMemberView = (AgentMemberView) convertView.getTag();
                view = convertView;
            }
            agentMemberView.setData(getList().get(pos).broker, mRefer, mLive);
        }
        return view;
    }

}
