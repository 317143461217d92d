/*
 * Builds the header shown above a media item by inflating a layout and filling it either from a
 * Video (title with an optional topic prefix, play count, favorite icon) or from a Snap (title,
 * play count, update time), plus an optional row linking to a source video. Clicks on favorite,
 * keep, share, topic items and the source row are passed to helper classes or start other screens,
 * each using the hosting BaseActivity's refer value. A broadcast receiver, registered only while
 * the view is attached, copies another screen's change to the same video's saved flag and redraws
 * the favorite icon. The header stays hidden until setVideo or setSnap gets a non-null value.
 * setVideo hides the source row and setMediaInfo only toggles it, so setMediaInfo must be called
 * after setVideo for the row to appear.
 */
package com.belvilor.android.general_video.snap.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.content.MediaInfoContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import unnamed.VideoFavorHelper;
import unnamed.VideoKeepHelper;
import unnamed.TopicAdapter;
import com.belvilor.android.general_video.utils.DateHelper;

/**视频信息头
 */
public class MediaInfoHeaderView extends LinearLayout implements View.OnClickListener, VideoFavorHelper.FavorListener, LinearListView.OnItemClickListener{

	/**
	 * Outer container, hidden by every constructor and made visible only by setVideo or setSnap.
	 */
	private LinearLayout videoInfoHeader;

	private RelativeLayout titleLayout;
	
	private LinearListView topicList;
	/**视频标题*/
	private TextView titleView;

	/**
	 * Holds play count and the favorite, keep and share buttons; shown in video mode, hidden in
	 * snap mode.
	 */
	private LinearLayout actionLayout;
	/**播放次数*/
	private TextView playCountView;

	private ImageButton favorButton;
	
	private ImageButton keepButton;
	/**更新时间*/
	private TextView updateTimeView;
	/**视频分享*/
	private ImageButton shareButton;
	/**来自哪个视频*/
	private RelativeLayout snapSourceLayout;
	/**来自哪个视频标题*/
	private TextView snapSourceTitle;
	
	/**
	 * The view's own context cast to BaseActivity, so the view must be built from a BaseActivity
	 * context or construction fails with ClassCastException.
	 */
	private BaseActivity activity;

	/**
	 * Holds the topic list, which onItemClick reads back by position.
	 */
	private TopicAdapter topicAdapter;
	/**当前视频信息*/
	private Video video;
	/**视频信息*/
	private MediaInfoContent mediaInfo;
	

	/**
	 * All three constructors run the same steps: inflate, look up children, create the adapter,
	 * wire clicks, hide the header and create the receiver.
	 */
	@TargetApi(11)
	public MediaInfoHeaderView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		activity = (BaseActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		videoInfoHeader = (LinearLayout) findViewById(R.id.llayout_video_info_header);

		titleLayout = (RelativeLayout) findViewById(R.id.llayout_video_title);
		
		topicList = (LinearListView) findViewById(R.id.llv_topics);

		titleView = (TextView) findViewById(R.id.tv_video_title);

		actionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		playCountView = (TextView) findViewById(R.id.tv_play_count);
		favorButton = (ImageButton) findViewById(R.id.btn_favor);
		keepButton = (ImageButton) findViewById(R.id.btn_keep);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		snapSourceLayout = (RelativeLayout) findViewById(R.id.rlayout_snap_source);
		snapSourceTitle = (TextView) findViewById(R.id.tv_snap_source_title);
		updateTimeView = (TextView) findViewById(R.id.v_snap_update_time);

		topicAdapter = new TopicAdapter(getContext());
		bindClickListeners();
		videoInfoHeader.setVisibility(View.GONE);
		// Created here but registered only in onAttachedToWindow, so no broadcast is received
		// before the view is attached.
		receiver = new VideoFavorReceiver();
	}

	public MediaInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		videoInfoHeader = (LinearLayout) findViewById(R.id.llayout_video_info_header);
		
		titleLayout = (RelativeLayout) findViewById(R.id.llayout_video_title);

		topicList = (LinearListView) findViewById(R.id.llv_topics);
		
		titleView = (TextView) findViewById(R.id.tv_video_title);

		actionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		playCountView = (TextView) findViewById(R.id.tv_play_count);
		favorButton = (ImageButton) findViewById(R.id.btn_favor);
		keepButton = (ImageButton) findViewById(R.id.btn_keep);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		snapSourceLayout = (RelativeLayout) findViewById(R.id.rlayout_snap_source);
		snapSourceTitle = (TextView) findViewById(R.id.tv_snap_source_title);
		updateTimeView = (TextView) findViewById(R.id.v_snap_update_time);

		topicAdapter = new TopicAdapter(getContext());
		bindClickListeners();
		videoInfoHeader.setVisibility(View.GONE);
		receiver = new VideoFavorReceiver();
	}

	public MediaInfoHeaderView(Context context) {
		super(context);
		activity = (BaseActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		videoInfoHeader = (LinearLayout) findViewById(R.id.llayout_video_info_header);
		
		titleLayout = (RelativeLayout) findViewById(R.id.llayout_video_title);

		topicList = (LinearListView) findViewById(R.id.llv_topics);
		
		titleView = (TextView) findViewById(R.id.tv_video_title);

		actionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		playCountView = (TextView) findViewById(R.id.tv_play_count);
		favorButton = (ImageButton) findViewById(R.id.btn_favor);
		keepButton = (ImageButton) findViewById(R.id.btn_keep);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		snapSourceLayout = (RelativeLayout) findViewById(R.id.rlayout_snap_source);
		snapSourceTitle = (TextView) findViewById(R.id.tv_snap_source_title);
		updateTimeView = (TextView) findViewById(R.id.v_snap_update_time);
		topicAdapter = new TopicAdapter(getContext());
		bindClickListeners();
		videoInfoHeader.setVisibility(View.GONE);
		receiver = new VideoFavorReceiver();
	}
	
    private VideoFavorReceiver receiver;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (receiver != null) {
        	// The action string must match the one used by whoever sends the favorite-change
        	// broadcast; each attach registers once and each detach unregisters once, keeping the
        	// pair balanced.
        	getContext().registerReceiver(receiver, new IntentFilter("action_video_fav_change"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiver != null) {
        	getContext().unregisterReceiver(receiver);
        }
    }

	/**
	 * Updates only when the broadcast carries a Video that Video.equals reports as the current
	 * one, and copies just its saved flag, so the title and counts held here are untouched.
	 */
	class VideoFavorReceiver extends BroadcastReceiver {
		private VideoFavorReceiver() {}

        @Override
		public void onReceive(Context context, Intent intent) {
            Video video = (Video) intent.getSerializableExtra("extra_video");
            if (video != null && MediaInfoHeaderView.this.video != null && video.equals(MediaInfoHeaderView.this.video)) {
            	MediaInfoHeaderView.this.video.saved = video.saved;
            	refreshFavorIcon();
            }
        }
    }
	/**
	 * The source row is a click target too; onClick tells the views apart by identity.
	 */
	private void bindClickListeners() {
		favorButton.setOnClickListener(this);
		keepButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		topicList.setOnItemClickListener(this);
		snapSourceLayout.setOnClickListener(this);
	}

	/**
	 * 设置视频信息
	 * @param video
	 */
	public void setVideo(Video video) {
		// A null video is ignored and leaves whatever was shown before.
		if (video != null) {
			this.video = video;
			videoInfoHeader.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.VISIBLE);
			// Snap-only parts are hidden and the source row is reset, so a later setMediaInfo
			// decides whether it shows.
			updateTimeView.setVisibility(View.GONE);
			snapSourceLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(video.title);
			// The single topic is wrapped in a one-item list; setTopics then replaces the plain
			// title set just above with the prefixed one.
			if (video.getTopic() != null) {
				List<Topic> mList = new ArrayList<Topic>();
				mList.add(video.getTopic());
				setTopics(mList);
			}else {
				topicList.setVisibility(View.GONE);
			}
			// watchCount is widened to long before being formatted by CommonUtil.getFilterCount.
			playCountView.setText(CommonUtil.getFilterCount((long) video.watchCount));
			refreshFavorIcon();
		}
	}
	/**
	 * 设置块相信息
	 * @param snap
	 */
	public void setSnap(Snap snap) {
		if (snap != null) {
			videoInfoHeader.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			updateTimeView.setVisibility(View.VISIBLE);
			// Snap mode never assigns this.video, so getVideo, the favorite icon and the receiver
			// keep referring to any video set earlier.
			actionLayout.setVisibility(View.GONE);
			topicList.setVisibility(View.GONE);
			titleView.setText(snap.title);
			playCountView.setText(CommonUtil.getFilterCount(snap.watchNum));
			// The created value is passed to DateHelper.transTimeToString as a string, and the result is shown
			// with the 更新 suffix.
			updateTimeView.setText(String.format("%1$s更新", DateHelper.transTimeToString(String.valueOf(snap.created))));
		}
	}
	/**
	 * 设置视频来源
	 * @param mediaInfo
	 */
	public void setMediaInfo(MediaInfoContent mediaInfo) {
		// A null argument is ignored; a non-null one is kept for the source-row click in onClick.
		if (mediaInfo != null) {
			this.mediaInfo = mediaInfo;
			// The row appears only when the source's ct equals "v"; its video's title is then read
			// directly.
			if (mediaInfo.sourceVideo != null && "v".equals(mediaInfo.sourceVideo.ct)) {
				snapSourceLayout.setVisibility(View.VISIBLE);
				snapSourceTitle.setText(mediaInfo.sourceVideo.video.title);
			} else {
				snapSourceLayout.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Only the first topic goes into the title, while the adapter receives the whole list for item
	 * clicks.
	 */
	private void setTopics(List<Topic> topics) {
		if (!CommonUtil.isEmpty(topics)) {
			Topic topic = topics.get(0);
			this.showTopic(topic);
			topicAdapter.setList(topics);
			topicList.setAdapter(topicAdapter);
		}
	}


	/**
	 * 在标题前显示话题名
	 * @param topic
	 */
	private void showTopic(Topic topic) {
		// Needs a video already set and a topic whose name StringUtil.isNull does not flag.
		// Example: name "Cats" and title "Kitten" give "Cats   Kitten" with both spans over
		// indices 0 to 4, so only "Cats" is recolored and resized.
		if(video != null && topic != null && !StringUtil.isNull(topic.name)) {
			SpannableStringBuilder sb = new SpannableStringBuilder(topic.name + "   " + video.title);
			ForegroundColorSpan fcs = new ForegroundColorSpan(0);
			sb.setSpan(fcs, 0, topic.name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// The topic name is drawn at 9 dp, converted to pixels for the current screen.
			sb.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(activity, 9.0F)), 0, topic.name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			titleView.setText(sb);
		}
	}


	@Override
	public void onClick(View v) {
		// Toggles on the current saved flag and passes this view as listener, so the helper's
		// callbacks redraw the icon.
		if (v == favorButton) {
			if (video.saved) {
				VideoFavorHelper.removeFavor(activity, video, activity.getRefer(), true, this);
			} else {
				VideoFavorHelper.addFavor(activity, video, activity.getRefer(), true, this);
			}
		} else if (v == keepButton) {
			// Passes a null listener, so keeping triggers no icon refresh here.
			VideoKeepHelper.keep((Context) activity, video, activity.getRefer(), (VideoFavorHelper.FavorListener) null);
		} else if (v == shareButton) {
			// Share runs only inside PlayActivity, because it needs that activity's share source.
			if (activity instanceof PlayActivity) {
				BlutoothShareActivity.invoke(activity, video, activity.getRefer(), "", 1, ((PlayActivity)activity).getShareSource());
			}
		}else if(v == snapSourceLayout){
			// Opens PlayActivity with the source video from the MediaInfoContent stored by
			// setMediaInfo.
			if (mediaInfo.sourceVideo != null){
				PlayActivity.invoke(getContext(), mediaInfo.sourceVideo.video, -1, activity.getRefer());
			}
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position) {
		// Any exception, such as a position past the list or a non-Topic entry, is logged and the
		// click is dropped.
		try {
			Topic topic = (Topic) topicAdapter.getList().get(position);
			TopicVideosActivity.invoke(getContext(), topic, activity.getRefer(), "", position);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Both favor callbacks redraw from video.saved, as set by the helper or the receiver.
	 */
	@Override
	public void onFavorStateChanged() {
		refreshFavorIcon();
	}

	@Override
	public void onFavorRefresh() {
		refreshFavorIcon();
	}

	public Video getVideo(){
		return video;
	}
	
	/**
	 * Does nothing until a video is set; otherwise picks the selected or normal small favorite
	 * drawable from saved.
	 */
	public void refreshFavorIcon(){
		if(video != null){
			favorButton.setImageResource(video.saved ? R.drawable.ic_favorite_sel_small : R.drawable.ic_favorite_nor_small);
		}
	}
}
