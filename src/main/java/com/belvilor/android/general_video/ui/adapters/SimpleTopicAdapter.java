/*
 * Shows a list of topic names and highlights the row whose cid equals the selected cid. getView
 * reuses rows through a tag-stored holder. It sets the name on each row and then applies either
 * the selected colors or the plain colors, so a reused row never keeps a stale highlight.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;

public class SimpleTopicAdapter extends AbsListAdapter<Topic> {

    /**
     * The topic with this cid is highlighted until setSelectCid replaces the value; a null
     * selection matches no row.
     */
    private String mSelectCid = "5";

    public SimpleTopicAdapter(Context context) {
        super(context);
    }

    public void setSelectCid(String selectCid) {
        this.mSelectCid = selectCid;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is supplied, and its holder is kept in
        // the tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_simple_topics, null);
            holder = new ViewHolder();
            holder.mTopicName = (TextView) convertView.findViewById(R.id.tv_topic_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position at or beyond the list size returns the row unchanged, so a recycled row would
        // keep its previous text and colors.
        if (pos < getList().size()) {
            Topic topic = getList().get(pos);
            holder.mTopicName.setText(topic.name);
            // equals is called on the topic's cid, so a topic with a null cid throws here, while a
            // null selected cid simply matches nothing.
            if (topic.cid.equals(mSelectCid)) {
                holder.mTopicName.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
                holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
            } else {
                holder.mTopicName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.color_95));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTopicName;
    }
}
