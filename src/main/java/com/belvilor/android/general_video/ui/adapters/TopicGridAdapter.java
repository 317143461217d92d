/*
 * Renders each Topic as a labelled section holding a nested grid of its child topics, and opens
 * the topic-videos screen when a child is tapped. getView reuses row views through a ViewHolder
 * and binds a fresh TopicNaviAdapter to the inner grid on each call. The click handler builds its
 * refer from the hosting activity's currently selected topic.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.UserTopicActivity;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;

public class TopicGridAdapter extends AbsListAdapter<Topic> {

	private UserTopicActivity mActivity;

	public TopicGridAdapter(Context context) {
		super(context);
		// The context must be a UserTopicActivity or construction throws ClassCastException; the
		// click handler reads its selected topic and refer.
		mActivity = (UserTopicActivity) context;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.include_grid_view_with_lab, null);
			viewHolder.mTopicLabTv = (TextView) convertView.findViewById(R.id.tv_topic_lab);
			viewHolder.mGridView = (GridViewForScrollView) convertView.findViewById(R.id.gv_topic_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Topic topic = getList().get(pos);

		// Hidden first so a recycled row does not keep a previous topic's label; a name "Music"
		// with 12 children would read "Music   12".
		viewHolder.mTopicLabTv.setVisibility(View.GONE);
		if (StringUtil.isNotNull(topic.name)) {
			viewHolder.mTopicLabTv.setVisibility(View.VISIBLE);
			viewHolder.mTopicLabTv.setText(topic.name + "   " + topic.childrenCount);
		}

		// A new inner adapter per bind, filled with this topic's children, so the inner grid shows
		// only this row's items.
		final TopicNaviAdapter mAdapter = new TopicNaviAdapter(mContext);
		viewHolder.mGridView.setAdapter(mAdapter);
		mAdapter.setList(topic.childrens);
		mAdapter.notifyDataSetChanged();
		viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Topic item = mAdapter.getList().get(position);
					String refer = "";
					// The first section appends "_2" to the selected topic's cid, so cid "15"
					// gives "15_2". Later sections use the bare cid, and with no selected topic
					// the refer is empty.
					if (pos == 0) {
						refer = mActivity.mCurSelTopic == null ? "" : mActivity.mCurSelTopic.cid + "_2";
					} else {
						refer = mActivity.mCurSelTopic == null ? "" : mActivity.mCurSelTopic.cid;
					} 
					TopicVideosActivity.invoke(mActivity, item, mActivity.getRefer(), refer, pos);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView mTopicLabTv;
		GridViewForScrollView mGridView;
	}
}
