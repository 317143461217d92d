/*
 * Binds topic rows for an accept-recommendation list on top of InviteBaseTypeAdapter. It shows
 * each topic's name and image and marks the row selected from mSelectedCache. An image tap toggles
 * the selection, sends a like or unlike through TopicLike, and then fires the select-change
 * listener.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.BaseActivity;

public class InviteAcceptRecomAdapter extends InviteBaseTypeAdapter<Topic>{

	public InviteAcceptRecomAdapter(Context context) {
		super(context);
	}

	@Override
	public void setInfo(final int index, View convertView, final ViewHolder holder, final Topic obj) {
		holder.topicName.setText(obj.name);
		ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, obj.cid), holder.topicImg);

		if (mSelectedCache.get(index) != null) {
			holder.selectedImg.setVisibility(View.VISIBLE);
		} else {
			holder.selectedImg.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind because a recycled row must act on its current
		// index and topic, not on the ones captured for an earlier position.
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSelectedCache.get(index) == null) {
					mSelectedCache.put(index, obj.cid);
					holder.selectedImg.setVisibility(View.VISIBLE);
					// The cast needs mContext to be a BaseActivity, or it throws
					// ClassCastException.
					TopicLike.doLike(obj, false, ((BaseActivity) mContext).getRefer());
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
					TopicLike.doUnlike(obj, false, ((BaseActivity) mContext).getRefer());
				}
				if (mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}
