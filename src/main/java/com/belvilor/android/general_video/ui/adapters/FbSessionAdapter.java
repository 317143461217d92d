/*
 * Lists feedback conversations, one row each. A row shows the creation date as month-day, the
 * message as its title, the selected presets text, and a badge counting new messages.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.general_video.R;

public class FbSessionAdapter extends AbsListAdapter<FbMessageSession> {

	public FbSessionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final FbMessageSession ms = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_session, null);
			holder.dataTv = (TextView)convertView.findViewById(R.id.tv_date);
			holder.titleTv = (TextView)convertView.findViewById(R.id.tv_title);
			holder.msgInfoTv = (TextView)convertView.findViewById(R.id.tv_msg_info);
			holder.tipCountTv = (TextView)convertView.findViewById(R.id.tv_tip_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.dataTv.setText(DateUtil.formatDate(ms.createTime, "MM-dd"));
		holder.titleTv.setText(ms.message);
		holder.msgInfoTv.setText(ms.selectedPresets);
		
		// The badge appears only for a positive count, so zero or a negative count hides it. It is
		// hidden explicitly so a recycled row does not keep an old count.
		if (ms.newCount > 0) {
			holder.tipCountTv.setText(String.valueOf(ms.newCount));
			holder.tipCountTv.setVisibility(View.VISIBLE);
		} else {
			holder.tipCountTv.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView dataTv;
		TextView titleTv;
		TextView msgInfoTv;
		TextView tipCountTv;
	}
}
