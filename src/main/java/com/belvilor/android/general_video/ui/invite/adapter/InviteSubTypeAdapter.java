/*
 * Binds topic rows with the same tap-to-select toggle as the accept adapters but without TopicLike
 * calls. A tap only changes mSelectedCache, the check mark and the listener, and any Context works
 * because nothing casts it.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.config.WaquAPI;

public class InviteSubTypeAdapter extends InviteBaseTypeAdapter<Topic> {

	public InviteSubTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public void setInfo(final int index, View convertView, final ViewHolder holder, final Topic obj) {
		holder.topicName.setText(obj.name);
		ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, obj.cid), holder.topicImg);
		holder.selectedImg.setVisibility(mSelectedCache.get(index) == null ? View.GONE : View.VISIBLE);
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Presence in the cache is the only selection state, so a second tap on the same
				// position removes the entry and hides the mark.
				if (mSelectedCache.get(index) == null) {
					mSelectedCache.put(index, obj.cid);
					holder.selectedImg.setVisibility(View.VISIBLE);
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
				}
				if (mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}
