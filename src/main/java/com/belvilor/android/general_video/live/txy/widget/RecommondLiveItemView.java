/*
 * Fills one recommended-live cell. The cover uses the thumbnail URL and falls back to the image
 * URL. The title falls back to the anchor's nickname, or to empty text when there is no anchor.
 */
package com.belvilor.android.general_video.live.txy.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

/**
 * 推荐直播的一格: 封面与标题 (或主播昵称)
 */
public class RecommondLiveItemView extends View {

	private ImageView mPicIv;
	private TextView mTitleTv;

	public RecommondLiveItemView(Context context) {
		super(context);
	}

	/**
	 * The two child views are looked up in the view passed in, not in this one, and setData relies
	 * on this having run first.
	 */
	public void initView(View view) {
		mPicIv = (ImageView) view.findViewById(R.id.iv_recommond_live);
		mTitleTv = (TextView) view.findViewById(R.id.tv_recommond_live);
	}

	public void setData(Live live) {
		// A null live leaves the cell's previous content in place.
		if (live == null) {
			return;
		}
		ImageLoaderUtil.loadImage(StringUtil.isNotNull(live.thumbnailUrl) ? live.thumbnailUrl : live.imageUrl, mPicIv);
		mTitleTv.setText(StringUtil.isNotNull(live.name) ? live.name : live.anchor == null ? "" : live.anchor.nickName);
	}
}
