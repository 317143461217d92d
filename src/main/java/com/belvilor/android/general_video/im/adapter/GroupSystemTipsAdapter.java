/*
 * Binds group system notices into list rows and turns each row's action button into a server call.
 * getView reuses rows through a ViewHolder tag and resets the optional views. It then shows an
 * action label for join applications and forbidden-group notices, or a status label while an
 * appeal is under way. A tap routes by the entity's type to allowJoinGroup or verifyGroup, which
 * hand the work to a new JoinGroupTask. On success they rewrite entity.type and call
 * notifyDataSetChanged, so the next bind draws the row in its new state.
 */
package com.belvilor.android.general_video.im.adapter;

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

/**
 * 群消息通知adapter
 */
public class GroupSystemTipsAdapter extends AbsListAdapter<GroupSysTipEntity>{

	/**
	 * Refer tag passed to both JoinGroupTask calls; it stays null when the one-argument
	 * constructor is used.
	 */
	private String mRefer;

	public GroupSystemTipsAdapter(Context context) {
		super(context);
	}

	public GroupSystemTipsAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView friendName;
		TextView accept;
		TextView msgContentTv;
		TextView msgStatusTv;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_im_system_tip_item_layer, null);
			holder = new ViewHolder();
			holder.friendName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.accept = (TextView) convertView.findViewById(R.id.tv_msg_action);
			holder.msgContentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.msgStatusTv = (TextView) convertView.findViewById(R.id.tv_msg_status);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupSysTipEntity entity = getList().get(position);
		// Recycled rows may still show views from an earlier type, so every optional view is
		// hidden first and each branch shows only what it needs; friendName is never made visible
		// again here.
		holder.accept.setVisibility(View.GONE);
		holder.friendName.setVisibility(View.GONE);
		holder.msgStatusTv.setVisibility(View.GONE);
		// An application shows the agree button, a forbidden group shows the appeal button, and an
		// appeal in progress shows a status label instead of a button; any other type shows only
		// the message text.
		if ("own_applied".equals(entity.type)){
			holder.msgContentTv.setText(entity.msg);
			holder.accept.setText("同意");
			holder.accept.setVisibility(View.VISIBLE);
		} else if("own_group_forbid".equals(entity.type)) {
			holder.msgContentTv.setText(entity.msg);
			holder.accept.setText("申诉");
			holder.accept.setVisibility(View.VISIBLE);
		} else if("own_group_forbid_applying".equals(entity.type)) {
			holder.msgContentTv.setText(entity.msg);
			holder.msgStatusTv.setText("申诉中");
			holder.msgStatusTv.setVisibility(View.VISIBLE);
		} else {
			holder.msgContentTv.setText(entity.msg);
		}
		// A listener is attached on every bind, replacing the one left by the row's previous
		// entity. It reads the type at click time, so once a finished task has changed the type, a
		// click does nothing.
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("own_applied".equals(entity.type)){
					allowJoinGroup(entity);
				} else if("own_group_forbid".equals(entity.type)) {
					verifyGroup(entity);
				}
			}
		});
		return convertView;
	}

	/**
	 * 允许加入直播间
	 * @param data
	 */
	final void allowJoinGroup(final GroupSysTipEntity data){
		if (data != null) {
			JoinGroupTask joinGroup = new JoinGroupTask();
			// mContext is cast to Activity, so the adapter must be built with an Activity context
			// or this throws ClassCastException.
			joinGroup.allowJoinGroup((Activity) mContext, data, mRefer, new JoinGroupTask.OnDoActionListener() {
				@Override
				public void doActionSuccess() {
					// The new type matches no branch in getView, so after the refresh the row
					// falls back to plain text with no button.
					data.type = "playlist_type";
					notifyDataSetChanged();
				}
				@Override
				public void doActionFail() {

				}
			});
		}
	}

	/**
	 * 验证直播间(申述)
	 * @param data
	 */
	final void verifyGroup(final GroupSysTipEntity data){
		if (data != null) {
			JoinGroupTask joinGroup = new JoinGroupTask();
			// Only the group id is sent for the appeal, not the whole entity.
			joinGroup.applyReopenGroup((Activity) mContext, data.groupId, mRefer, new JoinGroupTask.OnDoActionListener() {
				@Override
				public void doActionSuccess() {
					// This type makes getView drop the appeal button and show the in-progress
					// status label.
					data.type = "own_group_forbid_applying";
					notifyDataSetChanged();
				}
				@Override
				public void doActionFail() {

				}
			});
		}
	}

	private void verifyLive(GroupSysTipEntity entity) {
	}
}
