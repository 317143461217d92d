/*
 * Playlist card: init inflates the layout and adjusts its top margin according to the refer.
 * setCardContent then fills in the cover, the title with search keywords highlighted, the video
 * count, an optional topic tag and a watch/favourite/update line, and logs a view event. A tap on
 * the card opens either the top-playlist or the normal playlist detail screen. A tap on the topic
 * tag opens that topic's videos.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.model.HotKey;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopPlayListDetailActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.utils.DateHelper;

public class CardSmallPlayListView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private ImageView mPlIv;
	private TextView mPlayCountTv;
	private TextView mPlTopicTv;
	private TextView mVideoCountTv;
	private TextView mPlTitleTv;
	private int mPosition;

	public CardSmallPlayListView(Context context, String refer) {
		super(context, refer);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if(card != null && card.playlist != null){
			this.mPosition = position;
			this.mCard = card;
			setValueInfo();
		}
	}

	/**
	 * init reads mRefer, so the AbstractCard constructor must set it before init runs.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_small_playlist_view, this);
		mPlIv = (ImageView) findViewById(R.id.iv_pl_pic);
		mPlTitleTv = (TextView) findViewById(R.id.tv_pl_title);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
		mPlTopicTv = (TextView) findViewById(R.id.tv_playlist_topic);
		// The search, topic, "pplays" and "pplayb" refers drop all margins. "puser_h" gets a top
		// margin of global_padding, and any other refer keeps the layout's own margins.
		if ("psresult_all".equals(mRefer) || "psresult_pl".equals(mRefer)
					|| "ptopic_qd".equals(mRefer)
					|| "pplays".equals(mRefer)
					|| "pplayb".equals(mRefer)) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(
						R.id.pl_content_view).getLayoutParams();
				params.setMargins(0, 0, 0, 0);
		} else if("puser_h".equals(mRefer)){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(
						R.id.pl_content_view).getLayoutParams();
				params.setMargins(0, getResources()
						.getDimensionPixelSize(R.dimen.global_padding), 0, 0);
		}
		setOnClickListener(this);
	}

	/**
	 * Assumes mCard.playlist is non-null, which setCardContent checks before calling this.
	 */
	private void setValueInfo() {
		ImageLoaderUtil.loadImage(getImageUrl(), mPlIv);
		
		String title = StringUtil.isNull(mCard.playlist.name) ? "" : mCard.playlist.name;
		
		// Highlighting happens only when there is a search query and the card has hotkeys. Each
		// hotkey that passes checkRange gets a red_waring foreground span.
		if(StringUtil.isNull(getQuery()) || CommonUtil.isEmpty(mCard.hotkeys)){
			mPlTitleTv.setText(title);
		}else{
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			for (HotKey hotKey: mCard.hotkeys) {
				if (checkRange(title, hotKey.start, hotKey.getLength())) {
					ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring));
					ssb.setSpan(color, hotKey.start, hotKey.getLength(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mPlTitleTv.setText(ssb);
		}
		
		// The count is capped for display: a total of 12000 shows "9999", while 57 shows "57".
		int maxVideoCount = 9999;
		mVideoCountTv.setText(String.valueOf(mCard.playlist.total <= maxVideoCount ? mCard.playlist.total : maxVideoCount));
		Topic topic = mCard.playlist.getTopic();
		// Hidden first so that a recycled card with no topic does not keep the previous card's
		// tag.
		mPlTopicTv.setVisibility(View.GONE);
		if(topic != null){
			mPlTopicTv.setVisibility(View.VISIBLE);
			mPlTopicTv.setText(StringUtil.isNull(topic.name)? "" : topic.name);
			// The tag gets a click listener only when a topic exists, so onClick's topic branch is
			// reached only then.
			mPlTopicTv.setOnClickListener(this);
		}
		mPlayCountTv.setText(String.format(mContext.getString(R.string.video_desc_playlist_count_time), CommonUtil.getFilterCount(mCard.playlist.watchCount), CommonUtil.getFilterCount(mCard.playlist.favCount), DateHelper.transTimeToString(String.valueOf(mCard.playlist.update))));
		analyticsScanedPlids(mCard.playlist, getCardRefer(), mPosition);
	}

	/**
	 * Tries the playlist image first, then the first video's bigImgUrl, and returns an empty
	 * string when neither exists.
	 */
	private String getImageUrl(){
		String imgUrl = "";
		if(StringUtil.isNotNull(mCard.playlist.image)){
			imgUrl = mCard.playlist.image;
		}else if(!CommonUtil.isEmpty(mCard.playlist.videos)){
			imgUrl = mCard.playlist.videos.get(0).bigImgUrl;
		}
		return imgUrl;
	}

	/**
	 * sinfo is the search query when there is one, otherwise mReferCid. A playlist of type 2 opens
	 * TopPlayListDetailActivity; every other type opens PlayListDetailActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v == this){
			String sinfo = "";
			if(StringUtil.isNull(getQuery())){
				sinfo = mReferCid;
			}else{
				sinfo = getQuery();
			}
			if(2 == mCard.playlist.type){
				TopPlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			}else{
				PlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			}
		}else if(v == mPlTopicTv){
			TopicVideosActivity.invoke(mContext, mCard.playlist.getTopic(), getCardRefer(), "", mPosition);
		}
	}
}
