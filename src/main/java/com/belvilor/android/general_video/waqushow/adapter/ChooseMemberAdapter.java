/*
 * Binds room members (Anchor objects) into list rows that show an avatar, nickname, level and an
 * owner flag. Row views are found once per inflated row and kept in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups. Tapping the avatar opens PersonalCenterActivity
 * with that row's anchor and the refer string given at construction.
 */
package com.belvilor.android.general_video.waqushow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * room members
 */
public class ChooseMemberAdapter extends AbsListAdapter<Anchor> {

	/**
	 * Passed unchanged to PersonalCenterActivity.invoke on every avatar tap.
	 */
	private String mRefer;

	public ChooseMemberAdapter(Context context,String refer) {
		super(context);
		mRefer = refer;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final Anchor anchor;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.list_item_choose_member, null);
			holder.mMemberPicIv = (CircleImageView) convertView.findViewById(R.id.iv_user_pic);
			holder.mMemberNameTv = (TextView) convertView.findViewById(R.id.tv_member_name);
			holder.mMemberLevelTv = (TextView) convertView.findViewById(R.id.tv_member_level);
			holder.mAnchorFlagTv = (TextView) convertView.findViewById(R.id.tv_anchor_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		anchor = getList().get(pos);
		if (anchor != null) {

			// Only the exact role string "Owner" shows the flag; any other role, including null,
			// hides it.
			if ("Owner".equals(anchor.role)) {
				holder.mAnchorFlagTv.setVisibility(View.VISIBLE);
			} else {
				holder.mAnchorFlagTv.setVisibility(View.GONE);
			}

			ImageLoaderUtil.loadImage(anchor.picAddress, holder.mMemberPicIv, R.drawable.ic_me_user);
			holder.mMemberNameTv.setText(anchor.nickName);
			// Levels of zero or below show as level 1: level -3 gives "Lv.1", level 7 gives
			// "Lv.7".
			holder.mMemberLevelTv.setText(String.format("Lv.%1$s",
					anchor.level <= 0 ? 1 : anchor.level));
		} else {
			// A null entry only hides the flag; avatar, name and level keep whatever a recycled
			// row last showed.
			holder.mAnchorFlagTv.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a recycled row opens the anchor at its
		// current position, which may be null.
		holder.mMemberPicIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PersonalCenterActivity.invoke(mContext, anchor, mRefer);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView mMemberPicIv;
		TextView mMemberNameTv;
		TextView mMemberLevelTv;
		TextView mAnchorFlagTv;
	}
}
