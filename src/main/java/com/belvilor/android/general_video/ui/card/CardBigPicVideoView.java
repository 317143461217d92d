/*
 * Binds one video card into the inflated include_card_video layout: the big image, title,
 * duration, a line of counts and age, and an optional topic label, then reports the video as
 * scanned. setCardContent stores the card and position in mCard and mPosition, and onClick reads
 * them to open PlayActivity, so a tap before any successful bind does nothing.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 大视频: the video's big picture, title, duration, counts and topic; a tap plays it.
 */
public class CardBigPicVideoView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private ImageView mVideoIv;
	private TextView mTitleTv;
	private TextView mDurationTv;
	private TextView mPlayCountTv;
	private TextView mTopicTv;

	public CardBigPicVideoView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.include_card_video, this);
		mVideoIv = (ImageView) findViewById(R.id.video_list_thumbnail);
		mTitleTv = (TextView) findViewById(R.id.video_title);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mTopicTv = (TextView) findViewById(R.id.tv_video_topic);
		// The shared layout's action icon and play flag are not used by this card.
		findViewById(R.id.img_video_action).setVisibility(GONE);
		findViewById(R.id.tv_play_flag).setVisibility(GONE);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a video leaves the earlier binding, including mCard, in place.
		if (card == null || card.video == null) {
			return;
		}
		mCard = card;
		mPosition = position;
		// bigImgUrl is preferred; when StringUtil.isNotNull rejects it, the smaller imgUrl is
		// loaded instead.
		ImageLoaderUtil.loadImage(StringUtil.isNotNull(card.video.bigImgUrl) ? card.video.bigImgUrl : card.video.imgUrl, mVideoIv);
		mTitleTv.setText(card.video.title);
		// duration is multiplied by 1000L, e.g. 95 gives 95000L; the long literal keeps the
		// product from overflowing int.
		mDurationTv.setText(StringUtil.generateTime(card.video.duration * 1000L));
		// The format string is filled in order with the filtered watch count, the filtered upvote
		// count and the creation time, which is converted to a string first.
		mPlayCountTv.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(card.video.watchCount), CommonUtil.getFilterCount(card.video.upvoteNum), DateHelper.transTimeToString(String.valueOf(card.video.createTime))));
		Topic topic = card.video.getTopic();
		mTopicTv.setVisibility(topic == null ? GONE : VISIBLE);
		if (topic != null) {
			mTopicTv.setText(topic.name);
		}
		// With no topic, an empty cid is sent with the scan report.
		analyticsScanedWids(card.video, topic == null ? "" : topic.cid, getCardRefer(), position);
	}

	@Override
	public void onClick(View v) {
		if (mCard != null) {
			PlayActivity.invoke(mContext, mCard, mPosition, getCardRefer(), mReferCid, mQuery, "0", false);
		}
	}
}
