/*
 * Backs a rearrangeable grid of topics on the topic editing screen, where each cell shows a name,
 * an icon and a like toggle that is visible only in edit mode. Through OnRearrangeListener,
 * reorderItems moves an item within the list and setHideItem marks one cell to show only its
 * background. Reorders and like taps both set mTopicsChanged on the hosting TopicsEditActivity,
 * which must be the context.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.TopicsEditActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.ui.widget.grid.OnRearrangeListener;

public class TopicsEditAdapter extends AbsListAdapter<Topic> implements OnRearrangeListener{
	/**
	 * 隐藏项
	 */
	private int mHidePosition = -1;

	public TopicsEditAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int i, View v, ViewGroup viewGroup) {
		final Topic topic = getList().get(i);
		// A new row is inflated on every call and v is not used, so each cell's visibility and
		// listener start from the layout defaults.
		View view = mInflater.inflate(R.layout.list_item_move_grid_topic, null);
		TextView text = (TextView) view.findViewById(R.id.tv_name);
		final ImageView like = (ImageView) view.findViewById(R.id.img_like);
		CircleImageView likeLay = (CircleImageView) view.findViewById(R.id.img_like_lay);
		CircleImageView icon = (CircleImageView) view.findViewById(R.id.sdv_img_share);
		text.setText(topic.name);
		//赞
		boolean isLiked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
		like.setImageResource(isLiked ? R.drawable.ic_tool_liked_2 : R.drawable.ic_tool_like_2);

		if (((TopicsEditActivity) mContext).isEidtStatus) {
			like.setVisibility(View.VISIBLE);
			likeLay.setVisibility(View.VISIBLE);
		} else {
			likeLay.setVisibility(View.GONE);
			like.setVisibility(View.GONE);
		}
		
		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), icon, R.drawable.topic_default);
		likeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TopicsEditActivity) mContext).mTopicsChanged = true;
				// Re-reads the stored state at click time instead of using isLiked, so repeated
				// taps alternate between like and unlike. The icon is swapped right away.
				boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
				if (liked) {
					TopicLike.doUnlike(topic, true, false, null, ((BaseActivity) mContext).getRefer(), "");
					like.setImageResource(R.drawable.ic_tool_like_2);
				} else {
					TopicLike.doLike(topic, true, false, ((BaseActivity) mContext).getRefer(), true);
					like.setImageResource(R.drawable.ic_tool_liked_2);
				}
			}
		});
		// The hidden cell keeps its slot in the grid but shows only the background image.
		if (i == mHidePosition) {
			view.findViewById(R.id.rl_grid_topic).setVisibility(View.GONE);
			view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.rl_grid_topic).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.GONE);
		} 
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		try {
			// Remove then insert shifts the items between the two slots: [A,B,C,D] with old 0 and
			// new 2 becomes [B,C,A,D]. This method does not notify, and an out-of-range index is
			// caught and logged.
			Topic temp = mList.remove(oldPosition);
			mList.add(newPosition, temp);
			((TopicsEditActivity) mContext).mTopicsChanged = true;
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
}
