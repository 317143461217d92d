/*
 * Shows one video row in a batch-selection screen. The hosting Context is cast to
 * BaseBatchActionActivity, and that activity's mKeptVideoList and mSelectedVideoList decide the
 * checkbox icon on every bind. Binding fills the thumbnail, title, formatted counts and time, and
 * duration, and shows the topic label only when the video has a topic. Tapping the topic opens its
 * video list, passing the row position.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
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
import com.belvilor.android.general_video.ui.BaseBatchActionActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 可批量操作的视频列表
 */
public class CardPlVideoSavedView extends AbstractCard<Video> implements OnClickListener{

	/**
	 * The activity is the source of the kept and selected lists that are read on every bind.
	 */
	private BaseBatchActionActivity mActivity;

	private Video mVideo;
	private int mVideoPos;

	private ImageView mCheckBox;
	private ImageView mVideoImg;
	private TextView mVideoDuration;
	private TextView mVideoTitle;
	private TextView mVideoWatchCount;
	private TextView mVideoTopicTv;

	private String mFormatStr;


	public CardPlVideoSavedView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardPlVideoSavedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The Context must be a BaseBatchActionActivity, or this cast throws ClassCastException
		// when the view is constructed.
		mActivity = (BaseBatchActionActivity)mContext;

		LayoutInflater.from(getContext()).inflate(R.layout.list_item_video_saved, this);
		mCheckBox = (ImageView) findViewById(R.id.img_checkbox);

		mVideoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
		mVideoDuration = (TextView) findViewById(R.id.tv_duration);
		mVideoTitle = (TextView) findViewById(R.id.video_title);
		mVideoWatchCount = (TextView) findViewById(R.id.tv_play_count);
		mVideoTopicTv = (TextView) findViewById(R.id.tv_video_topic);

		// The format string is read once. It takes three arguments: watch count, favourite count
		// and the creation time string.
		mFormatStr = getContext().getString(R.string.video_desc_play_count_time);
	}

	@Override
	public void setCardContent(Video video, int position, ViewGroup container) {
		if(video != null) {
			this.mVideo = video;
			this.mVideoPos = position;

			ImageLoaderUtil.loadImage(video.imgUrl, mVideoImg);

			mVideoTitle.setText(video.title);
			mVideoWatchCount.setText(String.format(mFormatStr,
					CommonUtil.getFilterCount(video.watchCount),
					CommonUtil.getFilterCount(video.favCount),
					DateHelper.transTimeToString(video.createTime)));
			// The duration is multiplied by 1000 as a long before formatting, so a value of 90 is
			// passed as 90000.
			mVideoDuration.setText(StringUtil.generateTime(video.duration*1000l));

			// The kept list is checked first, so a video in both lists shows the saved icon.
			// Matching relies on Video's equals.
			if (mActivity.mKeptVideoList.contains(video)) {//已批量保存的视频列表
				mCheckBox.setImageResource(R.drawable.ic_pl_video_saved);
			} else if (mActivity.mSelectedVideoList.contains(video)) {//未批量保存的视频  当前已选定的列表
				mCheckBox.setImageResource(R.drawable.ic_selected);
			} else {
				mCheckBox.setImageResource(R.drawable.ic_unselected);
			}

			Topic topic = mVideo.getTopic();
			if(topic!=null){
				mVideoTopicTv.setVisibility(VISIBLE);
				mVideoTopicTv.setText(topic.name);
				// The click listener is attached only when a topic exists. Otherwise the label is
				// hidden and cannot be tapped.
				mVideoTopicTv.setOnClickListener(this);
			}else{
				mVideoTopicTv.setVisibility(GONE);
			}

			// The per-row action button is hidden on every bind in this list.
			findViewById(R.id.img_video_action).setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the topic label is handled. The topic is read again at click time from the last
		// bound video.
		if(v == mVideoTopicTv){
			Topic topic = mVideo.getTopic();
			if(topic!=null) {
				TopicVideosActivity.invoke(mContext, topic, mRefer, mReferCid, mVideoPos);
			}
		}
	}
}
