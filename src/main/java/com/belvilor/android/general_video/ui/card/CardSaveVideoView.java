/*
 * Binds a stored Video directly, not a card wrapper, into the saved-video layout with its checkbox
 * and action icon hidden. It shows the thumbnail, title, duration, filtered play count and an
 * optional topic label. The whole row and the topic label share one click listener, and onClick
 * tells them apart by the clicked view. A topic tap opens that topic's videos; any other tap opens
 * the player. CardDownLoadVideoView calls this binding first and adds its progress row on top.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;

/**
 * 保存在本机的视频: picture, title, duration, play count and topic; a tap plays it, a tap on the topic opens its videos.
 */
public class CardSaveVideoView extends AbstractCard<Video> implements View.OnClickListener {
	private ImageView mVideoIv;
	private TextView mTitleTv;
	private TextView mDurationTv;
	private TextView mPlayCountTv;
	private TextView mTopicTv;

	public CardSaveVideoView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_video_saved, this);
		mVideoIv = (ImageView) findViewById(R.id.video_list_thumbnail);
		mTitleTv = (TextView) findViewById(R.id.video_title);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mTopicTv = (TextView) findViewById(R.id.tv_video_topic);
		findViewById(R.id.img_checkbox).setVisibility(GONE);
		findViewById(R.id.img_video_action).setVisibility(GONE);
		setOnClickListener(this);
		// The topic label gets its own listener so its taps reach onClick with v equal to
		// mTopicTv.
		mTopicTv.setOnClickListener(this);
	}

	@Override
	public void setCardContent(Video video, int position, ViewGroup parent) {
		if (video == null) {
			return;
		}
		mCard = video;
		mPosition = position;
		ImageLoaderUtil.loadImage(video.imgUrl, mVideoIv);
		mTitleTv.setText(video.title);
		// duration is multiplied by 1000L, e.g. 60 becomes 60000L.
		mDurationTv.setText(StringUtil.generateTime(video.duration * 1000L));
		mPlayCountTv.setText(CommonUtil.getFilterCount(video.watchCount));
		Topic topic = video.getTopic();
		// Visibility is set both ways because a recycled row may have shown a topic before.
		mTopicTv.setVisibility(topic == null ? GONE : VISIBLE);
		if (topic != null) {
			mTopicTv.setText(topic.name);
		}
	}

	@Override
	public void onClick(View v) {
		if (mCard == null) {
			return;
		}
		// the topic is looked up once (from the store, when the video names it by cid only)
		Topic topic = v == mTopicTv ? mCard.getTopic() : null;
		// A tap on the label of a video whose topic cannot be found falls back to playing the
		// video.
		if (topic != null) {
			TopicVideosActivity.invoke(mContext, topic, getCardRefer(), mReferCid, mPosition);
		} else {
			PlayActivity.invoke(mContext, mCard, mPosition, getCardRefer(), mReferCid);
		}
	}
}
