/*
 * Renders each invite record as a row with its date, its invite and accept counts, its reward
 * points and the invitee's name. It also shows a percentage both as text and on a
 * ProgressCircleView. Rows reuse a holder kept in the view's tag.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.ProgressCircleView;
import com.belvilor.android.general_video.ui.invite.content.InvitesContent;

/**
 * 邀请记录adapter
 */
public class InviteRecordAdapter extends AbsListAdapter<InvitesContent.InviteInfo>{

	public InviteRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_invite_record, null);
			holder.createDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.inviteDesc = (TextView) convertView.findViewById(R.id.tv_invite_desc);
			holder.addIntegral = (TextView) convertView.findViewById(R.id.tv_add_integral);
			holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
			holder.friendShip = (TextView) convertView.findViewById(R.id.tv_friendship);
			holder.progress = (ProgressCircleView) convertView.findViewById(R.id.v_pcircle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvitesContent.InviteInfo inviteInfo = mList.get(position);
		holder.createDate.setText(DateUtil.formatDate(inviteInfo.created, "yyyy-MM-dd"));
		// Both counts are concatenated as they are; recomNum "5" with acceptNum 3 gives "邀请5 |
		// 接受3".
		holder.inviteDesc.setText("邀请" + inviteInfo.recomNum + " | 接受" + inviteInfo.acceptNum);
		holder.addIntegral.setText("+" + inviteInfo.integral);
		holder.relation.setText(inviteInfo.body);
		// rate is a decimal string scaled to a whole percentage with truncation: "0.756" becomes
		// 75.6 and then 75. A null rate throws NullPointerException and a non-numeric one throws
		// NumberFormatException, and either escapes getView.
		int rate = (int) (Float.parseFloat(inviteInfo.rate) * 100);
		holder.friendShip.setText(rate + "%\n了解度");
		
		// The same integer percentage feeds the circle view and is passed after 100.
		holder.progress.setProgress(100, rate);
		return convertView;
	}
	
	private class ViewHolder {
		TextView createDate;
		TextView inviteDesc;
		TextView addIntegral;
		TextView relation;
		TextView friendShip;
		ProgressCircleView progress;
	}
}
