/*
 * Supplies the shared row layout and view-holder recycling for the invite topic adapters. getView
 * inflates or reuses a row, then hands the position, holder and item to the subclass's setInfo.
 * Subclasses read and write mSelectedCache and call mChangeListener to track taps.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public abstract class InviteBaseTypeAdapter<T> extends AbsListAdapter<T>{
	
	/**
	 * Maps a list position to a string id. An entry's presence alone means that position is
	 * selected, and delete clears it.
	 */
	public SparseArray<String> mSelectedCache = new SparseArray<String>();
	
	public OnSelectChangeListener mChangeListener;
	
	public interface OnSelectChangeListener{
		public void selectChange();
	}
	
	public class ViewHolder {
		TextView topicName;
		ImageView topicImg;
		ImageView selectedImg;
	}
	
	public InviteBaseTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder is created only together with a new view and stored as its tag, so
			// recycled rows skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.list_item_invite_type, null);
			holder.selectedImg = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.topicImg = (ImageView) convertView.findViewById(R.id.img_topic);
			holder.topicName = (TextView) convertView.findViewById(R.id.tv_topic_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T obj = mList.get(position);
		setInfo(position, convertView, holder, obj);
		return convertView;
	}
	
	public abstract void setInfo(final int pos, View convertView, final ViewHolder holder, final T obj);
}
