/*
 * Shows one video row with cover, title and duration. `setCardContent` accepts a card only when it
 * carries a video, fills the views, and records a display event through the inherited
 * `analyticsScanedWids`. When built with an adapter, the row whose video equals the adapter's
 * `mCurPlayVideo` is drawn as the one now playing.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerCardAdapter;

public class CardLBVideoView extends AbstractCard<CardContent.Card> {
	
	private ImageView mCoverIv;
	private TextView mTitleTv;
	private TextView mDurationTv;
	private Video mVideo;
	/**
	 * Without an adapter, the playing state is never shown and every row shows its duration.
	 */
	private AbsRecyclerCardAdapter mAdapter;

	public CardLBVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardLBVideoView(Context context, String refer,AbsRecyclerCardAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_play_header, this);
		mCoverIv = (ImageView) findViewById(R.id.sdv_video_list_thumbnail);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mTitleTv = (TextView) findViewById(R.id.tv_video_title);
	}

	@Override
	public void setCardContent(CardContent.Card card, final int position, ViewGroup viewGroup) {
		// A card without a video is ignored, and so is a null card; the row keeps its previous
		// content and logs nothing.
		if (card != null && card.video != null) {
			mCard = card;
			mVideo = card.video;
			setViewInfo();
			Topic topic = mVideo.getTopic();
			analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, getCardRefer(), position);
		}
	}
	
	private void setViewInfo(){
		
		ImageLoaderUtil.loadImage(mVideo.imgUrl, mCoverIv);
		mTitleTv.setText(mVideo.title);
		// `equals` decides the match. The playing row gets the blue title and "正在播放" in place of
		// the duration.
		if (mAdapter != null && mAdapter.mCurPlayVideo != null
				&& mAdapter.mCurPlayVideo.equals(mVideo)) {
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			mDurationTv.setText("正在播放");
		}else {
			// The else branch resets the colour and the duration text, so a row rebound to another
			// video loses any earlier playing look.
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.black));
			mDurationTv.setText(StringUtil.generateTime(mVideo.duration*1000L));
		}
	}
}
