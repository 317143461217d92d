/*
 * Binds a card in a horizontal list to a cover image and a title, taken from qudian when it is
 * present and otherwise from video. setData also installs the row's click handler. The handler
 * chooses the screen in a fixed order: a qudian with a localPath, then any other qudian, then a
 * video.
 */
package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 横向列表中的草稿、快拍或素材视频: 封面和标题。
 */
public class MyWorkCardView extends AbsRecyclerViewHolder<CardContent.Card> {

	private ImageView mPicIv;
	private TextView mTitleTv;

	public MyWorkCardView(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View view) {
		mPicIv = (ImageView) view.findViewById(R.id.sdv_video_list_thumbnail);
		mTitleTv = (TextView) view.findViewById(R.id.tv_video_title);
	}

	/**
	 * 快拍卡片 (ct "qudian") 显示快拍, 其它显示视频; 点卡片打开它 (草稿去剪辑, 快拍去播放, 素材视频去播放页),
	 * 横向列表自己只处理历史的点击
	 */
	public void setData(final CardContent.Card card, final String refer, final int position) {
		// A null card, or one with neither qudian nor video, leaves the row showing whatever was
		// bound to it before.
		if (card == null) {
			return;
		}
		if (card.qudian != null) {
			ImageLoaderUtil.loadImage(card.qudian.imgUrl, mPicIv);
			mTitleTv.setText(card.qudian.title);
		} else if (card.video != null) {
			ImageLoaderUtil.loadImage(card.video.imgUrl, mPicIv);
			mTitleTv.setText(card.video.title);
		}
		// This replaces any listener set through setOnItemClickListener, so the base class's
		// item-click callback is not used for these rows.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A localPath marks a local draft; it is checked first because drafts also carry a
				// qudian.
				if (card.qudian != null && card.qudian.localPath != null) {
					SnapVideoCropActivity.invoke(mContext, card.qudian, true, refer);
				} else if (card.qudian != null) {
					SnapPlayActivity.invoke(mContext, card.qudian, position, refer);
				} else if (card.video != null) {
					PlayActivity.invoke(mContext, card.video, position, refer);
				}
			}
		});
	}
}
