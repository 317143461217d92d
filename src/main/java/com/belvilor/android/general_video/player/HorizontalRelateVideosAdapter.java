/*
 * Binds related videos into horizontal list items showing title, thumbnail and duration, and
 * records an impression each time an item is bound. getView fills a cached ViewHolder, then calls
 * analyticsScanedWids. That method saves the impression through LdwEventDao and, once the returned
 * list holds five or more entries, marks those events sent and reports them together as one "ldw"
 * analytics event.
 */
package com.belvilor.android.general_video.player;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

public class HorizontalRelateVideosAdapter extends AbsListAdapter<Video> {

    /**
     * Caches the child views of one inflated item so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        private TextView titleTv;
        private ImageView videoIv;
        private TextView durationTv;
        private TextView emtpyTv;
    }

	public HorizontalRelateVideosAdapter(Context context) {
		super(context);
	}

    /**
     * Builds the event from the wid, topic id, ctag, the video object's hashCode and the referrer,
     * and stores the list position for the attribute string built below.
     */
    protected void analyticsScanedWids(Video video, String tid, String refer, int pos) {
		LdwEvent le = new LdwEvent(video.wid, tid, video.ctag, video.hashCode(), refer);
		le.position = pos;
		List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
		int count = ldws.size();
		// report in batches of at least five scanned videos
		if (count >= 5) {
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			// Each event is flagged and persisted before the report is sent; for two events the
			// wids string becomes wid#ctag#attr~wid#ctag#attr~ and tids becomes ~cid~cid.
			for (LdwEvent ldw : ldws) {
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#").append(ldw.ctag).append("#").append(CommonUtil.generalVideoAttr(ldw.position, 0,0,0)).append("~");
			}

		    Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:"+tids.toString());
		}

    }

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
        Video video = getList().get(position);

        ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_horizontal_relation_video, null);
            viewHolder = new ViewHolder();

            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
            viewHolder.videoIv = (ImageView)convertView.findViewById(R.id.video_list_thumbnail);
            viewHolder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.emtpyTv = (TextView) convertView.findViewById(R.id.tv_right_empty);

            convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTv.setText(Html.fromHtml(video.title));
        ImageUtil.loadVideoImg(video, viewHolder.videoIv);
		// Duration is held in seconds; multiplying by a long 1000 gives milliseconds in long
		// arithmetic, e.g. 90 seconds becomes 90000.
		viewHolder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        // The trailing spacer shows only on the last item, e.g. position 4 when there are 5 items.
        viewHolder.emtpyTv.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        Topic topic = video.getTopic();
        // Runs on every bind, including rebinds while scrolling, so analyticsScanedWids is called
        // again each time; mContext must be a PlayActivity or this cast throws.
        analyticsScanedWids(video, topic == null ? "" : topic.cid, ((PlayActivity)mContext).getRefer(), position);

		return convertView;
	}

}
