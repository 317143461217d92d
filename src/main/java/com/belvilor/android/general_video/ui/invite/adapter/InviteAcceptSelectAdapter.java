/*
 * Binds topic rows for an accept-selection list the same way as the recommend adapter, including
 * the like or unlike call on each toggle. Both lists therefore keep their selection state and
 * server-side likes in step.
 */
package com.belvilor.android.general_video.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * Same tap toggle as the recommend adapter; selectedImg is set from the selection cache when the
 * row is bound and changed on tap.
 */
public class InviteAcceptSelectAdapter extends InviteBaseTypeAdapter<Topic>{

	public InviteAcceptSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public void setInfo(final int index, View convertView, final ViewHolder holder, final Topic obj) {
		holder.topicName.setText(obj.name);
		ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, obj.cid), holder.topicImg);
		// When a recycled row that was shown selected is rebound to a position missing from the
		// cache, its mark is hidden again.
		holder.selectedImg.setVisibility(mSelectedCache.get(index) == null ? View.GONE : View.VISIBLE);

		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection is keyed by list position, so the cached cid belongs to whatever topic
				// sat at that index when it was tapped.
				if (mSelectedCache.get(index) == null) {
					mSelectedCache.put(index, obj.cid);
					holder.selectedImg.setVisibility(View.VISIBLE);
					// The cast needs the adapter to be built with a BaseActivity context, and
					// getRefer supplies TopicLike's third argument.
					TopicLike.doLike(obj, false, ((BaseActivity) mContext).getRefer());
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
					TopicLike.doUnlike(obj, false, ((BaseActivity) mContext).getRefer());
				}
				// The listener is optional; with none set, the toggle still updates the cache and
				// the view.
				if (mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}

}
