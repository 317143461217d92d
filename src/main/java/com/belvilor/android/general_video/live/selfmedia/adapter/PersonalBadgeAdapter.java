/*
 * Shows each Badge as a single image loaded from its pic field, with a transparent drawable as the
 * placeholder, and reuses the recycled row view when one is passed in.
 */
package com.belvilor.android.general_video.live.selfmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class PersonalBadgeAdapter extends AbsListAdapter<Badge>{

	public PersonalBadgeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_personal_badge, null);
		}
		ImageView badgeImg = (ImageView) convertView.findViewById(R.id.img_badge);
		Badge badge = getList().get(position);
		// A null entry leaves the image view untouched, so a recycled row keeps whatever it showed
		// before.
		if (badge != null) {
			ImageLoaderUtil.loadImage(badge.pic, badgeImg, R.drawable.transparent);
		}
		return convertView;
	}
}
