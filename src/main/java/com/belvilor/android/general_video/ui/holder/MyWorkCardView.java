package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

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

	/** 快拍卡片 (ct "qudian") 显示快拍, 其它显示视频 */
	public void setData(CardContent.Card card, String refer, int position) {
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
	}
}
