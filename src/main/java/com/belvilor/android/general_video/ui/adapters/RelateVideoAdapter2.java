/*
 * Draws each related Video as a row inflated from list_item_video_small_model. The row's four
 * views are cached in a ViewHolder stored as the row's tag, so a recycled row skips the
 * findViewById lookups.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.R;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

/**
 * 播放页的相关视频列表: 截图、标题、时长、播放数
 */
public class RelateVideoAdapter2 extends AbsListAdapter<Video> {

	/** refer: 列表所在页面 */
	public RelateVideoAdapter2(Context context, String refer) {
		super(context);
		// Replaces the base list with a new empty one, so addAll appends to this list.
		setList(new ArrayList<Video>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_small_model, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.picIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			holder.watchCountTv = (TextView) convertView.findViewById(R.id.tv_watch_count);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Video video = getList().get(position);
		holder.titleTv.setText(video.title);
		// duration is treated as seconds; multiplying by 1000L gives milliseconds in long
		// arithmetic, so 90 becomes 90000.
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.watchCountTv.setText(String.valueOf(video.watchCount));
		ImageUtil.loadImage(video.imgUrl, holder.picIv);
		return convertView;
	}

	private static class ViewHolder {
		TextView titleTv, watchCountTv, durationTv;
		ImageView picIv;
	}
}
