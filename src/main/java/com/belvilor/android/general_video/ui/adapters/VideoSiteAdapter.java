/*
 * Shows each Site as a row with its name and a circular picture. Recycled rows keep a ViewHolder
 * in their tag, so findViewById runs only when a row is first inflated.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.model.Site;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class VideoSiteAdapter extends AbsListAdapter<Site> {
	public VideoSiteAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root layout params in the row layout are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_site, null);
			holder = new ViewHolder();
			holder.mSitePicTv = (CircleImageView) convertView.findViewById(R.id.iv_site_pic);
			holder.mSiteNameTv = (TextView) convertView.findViewById(R.id.tv_site_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes getList directly, so it must be in range.
		Site site = (Site) getList().get(position);
		holder.mSiteNameTv.setText(site.name);

		// The image is loaded on every bind, so a recycled row is given the current site's
		// picture.
		ImageLoaderUtil.loadImage(site.pic, holder.mSitePicTv);
		return convertView;
	}

	class ViewHolder {
		CircleImageView mSitePicTv;
		TextView mSiteNameTv;
	}
}
