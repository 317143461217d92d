/*
 * Lists group system notices in a ListView, reusing rows through a ViewHolder kept in each row's
 * tag. A notice's type string decides the row's look. A join request shows an approve button and a
 * banned group shows an appeal button. A banned group with an appeal under way shows a status
 * label instead. Pressing a button starts a JoinGroupTask. On success the notice's type is changed
 * in place and the list is refreshed, so the row redraws in its new state.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.GroupSysTipEntity;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;

import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class GroupSystemTipsAdapter extends AbsListAdapter<GroupSysTipEntity> {
    /**
     * Passed to JoinGroupTask; stays null when the one-argument constructor is used.
     */
    private String mRefer;

    public GroupSystemTipsAdapter(Context context) {
        super(context);
    }

    public GroupSystemTipsAdapter(Context context, String refer) {
        super(context);
        mRefer = refer;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated only when no recycled row is offered; recycled rows reuse the views cached
            // in their holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.live_im_system_tip_item_layer, null);
            holder = new ViewHolder();
            holder.friendName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.accept = (TextView) convertView.findViewById(R.id.tv_msg_action);
            holder.msgContentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.msgStatusTv = (TextView) convertView.findViewById(R.id.tv_msg_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupSysTipEntity sysTip = getList().get(position);
        // Recycled rows may still show another notice's button or status, so both are hidden first
        // and shown again only by the matching branch.
        holder.accept.setVisibility(View.GONE);
        holder.friendName.setVisibility(View.GONE);
        holder.msgStatusTv.setVisibility(View.GONE);
        // Join request: shows an approve ("同意") button.
        if ("own_applied".equals(sysTip.type)) {
            holder.msgContentTv.setText(sysTip.msg);
            holder.accept.setText("同意");
            holder.accept.setVisibility(View.VISIBLE);
        } else if ("own_group_forbid".equals(sysTip.type)) {
            holder.msgContentTv.setText(sysTip.msg);
            holder.accept.setText("申诉");
            holder.accept.setVisibility(View.VISIBLE);
        } else if ("own_group_forbid_applying".equals(sysTip.type)) {
            holder.msgContentTv.setText(sysTip.msg);
            holder.msgStatusTv.setText("申诉中");
            holder.msgStatusTv.setVisibility(View.VISIBLE);
        } else {
            holder.msgContentTv.setText(sysTip.msg);
        }
        // The type is checked again when the button is clicked, because a successful action may
        // have changed it since the row was bound.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("own_applied".equals(sysTip.type)) {
                    allowJoinGroup(sysTip);
                } else if ("own_group_forbid".equals(sysTip.type)) {
                    verifyGroup(sysTip);
                }
            }
        });
        return convertView;
    }

    /**
     * mContext must be an Activity, because it is cast to one for the task.
     */
    final void allowJoinGroup(final GroupSysTipEntity sysTip) {
        if (sysTip != null) {
            JoinGroupTask joinGroupTask = new JoinGroupTask();
            joinGroupTask.allowJoinGroup((Activity) mContext, sysTip, mRefer, new JoinGroupTask.OnDoActionListener() {
                @Override
                public void doActionSuccess() {
                    // "playlist_type" matches none of the branches in getView, so after the
                    // refresh the row shows only the message text, with no button.
                    sysTip.type = "playlist_type";
                    notifyDataSetChanged();
                }

                @Override
                public void doActionFail() {

                }
            });
        }
    }

    final void verifyGroup(final GroupSysTipEntity sysTip) {
        if (sysTip != null) {
            JoinGroupTask joinGroupTask = new JoinGroupTask();
            joinGroupTask.applyReopenGroup((Activity) mContext, sysTip.groupId, mRefer, new JoinGroupTask.OnDoActionListener() {
                @Override
                public void doActionSuccess() {
                    // Moves the notice to the appeal-in-progress state, so the refreshed row shows
                    // the status label in place of the appeal button.
                    sysTip.type = "own_group_forbid_applying";
                    notifyDataSetChanged();
                }

                @Override
                public void doActionFail() {

                }
            });
        }
    }

    private void verifyLive(GroupSysTipEntity sysTip) {

    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView accept;
        TextView friendName;
        TextView msgContentTv;
        TextView msgStatusTv;
    }

}
