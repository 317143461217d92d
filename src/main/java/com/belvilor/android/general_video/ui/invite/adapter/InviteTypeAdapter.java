/*
 * Binds topic-group rows. The group's category is formatted into a fixed image URL pattern,
 * printed to standard output and loaded into the image, and the name becomes the label. Selection
 * and click handling are not set here.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.ui.invite.content.TopicGroupContent;

/**
 * 邀请兴趣adapter
 */
public class InviteTypeAdapter extends InviteBaseTypeAdapter<TopicGroupContent>{

	public InviteTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public void setInfo(final int index, View convertView, final ViewHolder holder, final TopicGroupContent obj) {
		System.out.println("img = " + String.format("http://vss.example/topics/agg/%s.png", obj.category));
		ImageUtil.loadImage(String.format("http://vss.example/topics/agg/%s.png", obj.category), holder.topicImg);
		holder.topicName.setText(obj.name);
	}

}
