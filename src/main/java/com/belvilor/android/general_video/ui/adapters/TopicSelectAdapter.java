/*
 * Lists topics by name and marks the one whose cid matches the selected topic as selected,
 * disabled and blue; all others are enabled and use the secondary text color.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;

public class TopicSelectAdapter extends AbsListAdapter<Topic> {

	private Topic mSelectTopic;
	private String mRefer;

	public TopicSelectAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}
	
	/**
	 * Only stores the topic; rows change on their next getView, so the caller must refresh the
	 * list (for example with notifyDataSetChanged) to show it.
	 */
	public void setSelectTopic(Topic selectTopic) {
		mSelectTopic = selectTopic;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (v == null) {
			viewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.list_item_select_topic, null);
			viewHolder.mTopicName = (TextView) v.findViewById(R.id.tv_topic_name);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		final Topic topic = getList().get(pos);
		viewHolder.mTopicName.setText(topic.name);

		// The selected topic's cid must be non-null for equals. Both branches set selected,
		// enabled and color, because a recycled row may carry the other state.
		if (mSelectTopic != null && mSelectTopic.cid.equals(topic.cid)) {
			viewHolder.mTopicName.setSelected(true);
			viewHolder.mTopicName.setEnabled(false);
			viewHolder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
		} else {
			viewHolder.mTopicName.setEnabled(true);
			viewHolder.mTopicName.setSelected(false);
			viewHolder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		}
		return v;
	}

	class ViewHolder {
		TextView mTopicName;
	}

}
