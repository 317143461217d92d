/*
 * Grid adapter that inflates layer_snap_res_item_view for each cell. A SnapResItemView, stored as
 * that view's tag, binds the resource and its position.
 */
package com.belvilor.android.general_video.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.SnapResContent;
import com.belvilor.android.general_video.snap.view.GridSnapResView;
import com.belvilor.android.general_video.snap.view.SnapResItemView;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class GvSnapResAdapter extends AbsListAdapter<SnapResContent.SnapRes> {

	/**
	 * The owning grid, handed to each item view this adapter creates.
	 */
	private GridSnapResView mSnapResView;
	
	public GvSnapResAdapter(Context context, GridSnapResView resView) {
		super(context);
		mSnapResView = resView;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SnapResItemView mSnapResItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layer_snap_res_item_view, null);
			// Each new cell gets its own item view tied to the owning grid; recycled cells reuse
			// the one stored in the tag.
			mSnapResItemView = new SnapResItemView(mContext, mSnapResView);
			mSnapResItemView.initView(convertView);
			convertView.setTag(mSnapResItemView);
		} else {
			mSnapResItemView = (SnapResItemView) convertView.getTag();
		}
		mSnapResItemView.setSnapResIv(getList().get(pos), pos);
		return convertView;
	}
}
