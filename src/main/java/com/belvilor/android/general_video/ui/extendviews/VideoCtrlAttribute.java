/*
 * Builds its children in code in a fixed order, which sets their drawing order. The full-size
 * screenshot is at the bottom, then the title, play-count and duration texts pinned to corners,
 * the source badge at top right, and three buttons stacked at the centre. The fields are public so
 * item code can fill them, and the four show methods switch which layers are visible.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 大图视频条目上盖在视频区的一层: 截图、标题、时长、播放数、来源角标, 以及播放/重播/点击播放三个按钮.
 * 自动播放时截图和播放键隐藏; 播完显示重播; 不能自动播放时显示点击播放.
 */
public class VideoCtrlAttribute extends RelativeLayout {

	public ImageView mVideoImage;
	public TextView mVideoDesc;
	public TextView mDurationTv;
	public TextView mPlayCount;
	public ImageView mSourceTypeTv;
	public ImageView mVideoPlay;
	public ImageView mVideoReplay;
	public ImageView mVideoClickPlay;

	public VideoCtrlAttribute(Context context) {
		this(context, null);
	}

	public VideoCtrlAttribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoImage = new ImageView(context);
		mVideoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mVideoImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mVideoDesc = newText(context, ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT);
		mPlayCount = newText(context, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT);
		mDurationTv = newText(context, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT);
		mSourceTypeTv = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(mSourceTypeTv, params);
		mVideoPlay = newButton(context, android.R.drawable.ic_media_play);
		mVideoReplay = newButton(context, android.R.drawable.ic_menu_rotate);
		mVideoClickPlay = newButton(context, android.R.drawable.ic_media_play);
		// Starts in the idle state, so a fresh item shows its screenshot and play button before
		// any playback call.
		showIdle();
	}

	/**
	 * Each text is white, to sit over the video, and is placed by the two RelativeLayout rules it
	 * is given: one vertical edge and one horizontal edge.
	 */
	private TextView newText(Context context, int vertical, int horizontal) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(vertical);
		params.addRule(horizontal);
		addView(textView, params);
		return textView;
	}

	private ImageView newButton(Context context, int icon) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(icon);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(imageView, params);
		return imageView;
	}

	/** 未播放: 截图和播放键 */
	void showIdle() {
		show(true, false, false);
	}

	/** 自动播放中: 只留文字 */
	void showPlaying() {
		show(false, false, false);
	}

	/** 播放完成 */
	void showReplay() {
		show(false, true, false);
	}

	/** 不能自动播放(非 wifi 且无本地文件) */
	void showClickPlay() {
		show(true, false, true);
	}

	private void show(boolean image, boolean replay, boolean clickPlay) {
		mVideoImage.setVisibility(image ? View.VISIBLE : View.GONE);
		// The play button needs the screenshot and no click-play button, so in each of the four
		// states at most one centred button is visible: play when idle, none while playing, replay
		// after finishing, click-play when playback cannot start on its own.
		mVideoPlay.setVisibility(image && !clickPlay ? View.VISIBLE : View.GONE);
		mVideoReplay.setVisibility(replay ? View.VISIBLE : View.GONE);
		mVideoClickPlay.setVisibility(clickPlay ? View.VISIBLE : View.GONE);
	}
}
