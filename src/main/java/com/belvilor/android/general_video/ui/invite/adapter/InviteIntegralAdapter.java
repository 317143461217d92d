/*
 * Renders each points record as a row showing its creation date, a fixed description line and its
 * increase with a plus sign. Rows are recycled through a holder kept in the view's tag.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.invite.content.IntegralContent;

/**
 * 积分收益adapter
 */
public class InviteIntegralAdapter extends AbsListAdapter<IntegralContent.Integral> {

	public InviteIntegralAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_invite_integral, null);
			holder.createDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.integralDesc = (TextView) convertView.findViewById(R.id.tv_integral_desc);
			holder.addIntegral = (TextView) convertView.findViewById(R.id.tv_add_integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralContent.Integral integral = mList.get(position);
		// created is formatted by DateUtil with a day-only pattern, so two records from the same
		// day show the same text.
		holder.createDate.setText(DateUtil.formatDate(integral.created, "yyyy-MM-dd"));
		// The description does not depend on the record: every row, whatever its type, shows this
		// same string.
		holder.integralDesc.setText("推荐成功，兴趣命中率100%");
		// For example, an increase of 20 shows as "+20".
		holder.addIntegral.setText("+" + integral.increase);
		return convertView;
	}

	private class ViewHolder {
		TextView createDate;
		TextView integralDesc;
		TextView addIntegral;
	}
}
