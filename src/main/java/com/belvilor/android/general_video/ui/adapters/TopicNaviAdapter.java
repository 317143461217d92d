/*
 * Shows each Topic as a name above a round icon, reusing row views through a ViewHolder;
 * TopicGridAdapter uses it for the child-topic grid inside each section.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class TopicNaviAdapter extends AbsListAdapter<Topic> {

	public TopicNaviAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (v == null) {
			viewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.list_item_navigation_topic, null);
			viewHolder.mTopicName = (TextView) v.findViewById(R.id.tv_topic_name);
			viewHolder.mTopicPic = (CircleImageView) v.findViewById(R.id.cir_topic_pic);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		Topic topic = getList().get(pos);

		viewHolder.mTopicName.setText(topic.name);
		// The icon URL is built by formatting the topic's cid into TOPIC_IMG_URL, and
		// topic_default is the placeholder drawable passed to the image loader.
		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), viewHolder.mTopicPic, R.drawable.topic_default);
		return v;
	}

	class ViewHolder {
		TextView mTopicName;
		CircleImageView mTopicPic;
	}
}
