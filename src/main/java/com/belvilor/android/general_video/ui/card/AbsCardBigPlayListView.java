/*
 * A base card that shows one playlist large: cover, title, video count, an optional topic label,
 * and a line with watch count, favourite count and update time. Every constructor inflates the
 * layout into this view and sizes the cover. setCardContent stores the card and position, then
 * fills the views. A tap on the card opens a playlist detail screen chosen by playlist type, and a
 * tap on the topic label opens that topic's video list.
 */
package com.belvilor.android.general_video.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopPlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * onClick here reacts only to the card itself and the topic label. Subclasses can override it to
 * handle mActionImg, which is also wired to this listener.
 */
public abstract class AbsCardBigPlayListView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	protected ImageView mActionImg;
	protected LinearLayout mCardBigPlayListLayout;
	protected TextView mPlTitleTv;
	protected ImageView mPlayListPicIv;
	protected TextView mPlaylistTopicTv;
	protected TextView mPlayListSourceTv;
	protected TextView mVideoCountTv;
	protected RelativeLayout mVideoCountRlayout;
	protected LinearLayout mVideoPicRlayout;

	/**
	 * Passed to the topic screen when the topic label is tapped.
	 */
	protected int mPosition;

	public AbsCardBigPlayListView(Context c, String referId) {
		super(c, referId);
		init();
	}

	public AbsCardBigPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AbsCardBigPlayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_big_playlist_view, this);
		mCardBigPlayListLayout = (LinearLayout) findViewById(R.id.llayout_card_big_playlist);
		mVideoPicRlayout = (LinearLayout) findViewById(R.id.rlayout_playlist_pic);
		mVideoCountRlayout =(RelativeLayout) findViewById(R.id.rl_video_count);
		mPlayListPicIv = (ImageView) findViewById(R.id.iv_playlist_pic);
		mPlaylistTopicTv = (TextView) findViewById(R.id.tv_playlist_topic);
		mPlayListSourceTv = (TextView) findViewById(R.id.tv_playlist_source);
		mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
		mPlTitleTv = (TextView) findViewById(R.id.tv_playlist_title);
		mActionImg = (ImageView) findViewById(R.id.img_playlist_action);

		// The cover is three quarters of the width left after two padding12 and one margin8, and
		// 16:9 in height. For example, a width of 1080 with paddings of 36 and a margin of 24
		// gives 984 × 0.75 = 738, so the height is 415.
		float w = (ScreenUtil.getScreenWidth(mContext) - getResources().getDimensionPixelSize(R.dimen.padding12) * 2 - getResources().getDimensionPixelSize(R.dimen.margin8)) * 3 / 4.0f;
		mVideoPicRlayout.getLayoutParams().height = (int) (w * 9f / 16f);
		mActionImg.setOnClickListener(this);
		setOnClickListener(this);
	}
	
	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card with no playlist leaves the views as they were.
		if(card == null || card.playlist == null){
			return;
		}
		
		mCard = card;
		mPosition = position;
		setVideoInfo();
	}

	private void setVideoInfo() {

		ImageLoaderUtil.loadImage(getImageUrl(), mPlayListPicIv);

		if (StringUtil.isNull(mCard.playlist.name)) {
			mPlTitleTv.setText("");
		} else {
			mPlTitleTv.setText(mCard.playlist.name);
		}
		mVideoCountTv.setText(String.valueOf(mCard.playlist.total));
		Topic topic = mCard.playlist.getTopic();
		// Hidden first so a recycled card whose playlist has no topic does not keep a previous
		// label.
		mPlaylistTopicTv.setVisibility(View.GONE);
		if (topic != null) {
			mPlaylistTopicTv.setVisibility(View.VISIBLE);
			if (StringUtil.isNull(topic.name)) {
				mPlaylistTopicTv.setText("");
			} else {
				mPlaylistTopicTv.setText(topic.name);
			}
			mPlaylistTopicTv.setOnClickListener(this);
		}

		// The format string receives the filtered watch count, the favourite count and the update
		// time, in that order.
		mPlayListSourceTv.setText(String.format(mContext.getString(R.string.video_desc_playlist_count_time), CommonUtil.getFilterCount(mCard.playlist.watchCount), CommonUtil.getFilterCount(mCard.playlist.favCount), DateHelper.transTimeToString(String.valueOf(mCard.playlist.update))));
	}

	private String getImageUrl() {
		// The playlist's own image is preferred, then the first video's large image, else an empty
		// URL.
		String imgUrl = "";
		if (StringUtil.isNotNull(mCard.playlist.image)) {
			imgUrl = mCard.playlist.image;
		} else if (!CommonUtil.isEmpty(mCard.playlist.videos)) {
			imgUrl = mCard.playlist.videos.get(0).bigImgUrl;
		}
		return imgUrl;
	}

	@Override
	public void onClick(View v) {
		// 播放列表
		if (v == this) {
			if(mCard == null || mCard.playlist == null){
				return;
			}
			
			// The query wins when set. Otherwise the referring cid is passed.
			String sinfo = StringUtil.isNull(getQuery()) ? mReferCid : getQuery();
			// Playlists of type 2 open the top-playlist screen, and all others open the normal
			// detail screen.
			if (2 == mCard.playlist.type) {
				TopPlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			} else {
				PlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			}
		}else if(v ==mPlaylistTopicTv){
			// 话题聚合页
			TopicVideosActivity.invoke(mContext, mCard.playlist.getTopic(), this.getCardRefer(), "", mPosition);
		}
	}
}
