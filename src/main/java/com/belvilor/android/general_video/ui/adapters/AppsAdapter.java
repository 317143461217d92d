/*
 * Draws each AppInfo as one centred TextView, with the label as its text and the icon above it.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.AppInfo;

/**
 * 分享目标列表: 每项是图标在上、名称在下的一格。
 */
public class AppsAdapter extends AbsListAdapter<AppInfo> {

	public AppsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows here are always TextViews, so the cast holds; the icon is drawn at its own
		// intrinsic size.
		TextView itemTv = convertView == null ? new TextView(mContext) : (TextView) convertView;
		AppInfo info = getList().get(position);
		itemTv.setGravity(Gravity.CENTER);
		itemTv.setText(info.label);
		itemTv.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
		return itemTv;
	}
}
