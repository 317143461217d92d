/*
 * List adapter that shows each topic's name in one row, reusing a recycled row view when it is
 * given one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 视频信息头里的话题: 每行一个话题名, 点击由宿主处理
 */
public class TopicAdapter extends AbsListAdapter<Topic> {

	public TopicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters on the row's root in the XML
			// are not applied.
			convertView = mInflater.inflate(R.layout.list_item_video_topic, null);
		}
		((TextView) convertView.findViewById(R.id.tv_topic_name)).setText(getList().get(pos).name);
		return convertView;
	}
}
