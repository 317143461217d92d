/*
 * List adapter that shows each Topic's name. Tapping a row opens TopicVideosActivity for that
 * topic, passing the refer given at construction and the row position.
 */
package com.belvilor.android.general_video.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class VideoTopicAdapter extends AbsListAdapter<Topic> {

	private String mRefer;

	public VideoTopicAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows cache the title view in a ViewHolder tag; recycled rows reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_video_topic, null);
			holder.mTopicTitle = (TextView) convertView.findViewById(R.id.tv_topic_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Topic topic = getList().get(pos);
		holder.mTopicTitle.setText(topic.name);
		
		// The listener is replaced on every call, so it captures this row's current topic and
		// position rather than those from the row's earlier use.
		convertView.setOnClickListener(v -> {
            // Only the psnap_play refer passes the extra argument 4.
            if ("psnap_play".equals(mRefer)) {
                TopicVideosActivity.invoke(mContext, topic, mRefer,
                        "", pos, 4);
            } else {
                TopicVideosActivity.invoke(mContext, topic, mRefer,
                        "", pos);
            }
        });
		return convertView;
	}

	private class ViewHolder {
		private TextView mTopicTitle;
	}
}
