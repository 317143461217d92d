/*
 * Runs the control bar of the play window. It reads state from a MediaPlayerWrapper, and a Handler
 * drives two loops: a progress refresh every second while shown, and a hide after HIDE_DELAY_MS.
 * show and hide also switch views of the surrounding play window, found by id through sibling(),
 * so the bar must sit directly inside that window. setAlongShow pins the bar for a stopped or
 * finished video, and a seek drag freezes the refresh until the finger lifts, then seeks the
 * player.
 */
package com.belvilor.android.general_video.player.playview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.player.MediaPlayerWrapper;

import io.vov.vitamio.utils.StringUtils;

/**
 * 播放窗的控制条: 标题、进度、时间和暂停/播放, 3 秒无操作后隐藏 (播放窗的返回、全屏、中间的暂停/播放、列表和清晰度键随它, 锁屏时都收起)
 */
public class WqPlayerView extends BaseWqPlayerView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * An idle bar hides after 3000 ms, and each show restarts that count.
	 */
	private static final int HIDE_DELAY_MS = 3000;
	private static final int MSG_HIDE = 1;
	private static final int MSG_PROGRESS = 2;

	private View mControlLayout;
	private SeekBar mSeekBar;
	private TextView mFileNameView, mCurrentTimeView, mTotalTimeView;
	private boolean mShowing, mAlongShow, mSeeking;

	/**
	 * The Handler runs on the looper of the thread that built the view; the progress message
	 * re-posts itself only while mShowing, so hiding ends the loop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HIDE) {
				hide();
			} else if (msg.what == MSG_PROGRESS && mShowing) {
				updateProgress();
				sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
			}
		}
	};

	public WqPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_wq_player_view, this);
		initControllerView();
		mControlLayout = findViewById(R.id.rlayout_controler);
		mFileNameView = (TextView) findViewById(R.id.video_file_name);
		mCurrentTimeView = (TextView) findViewById(R.id.tv_time_current);
		mTotalTimeView = (TextView) findViewById(R.id.tv_time_total);
		mSeekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		// The bar runs 0 to 1000 as thousandths of the duration; for example progress 500 of a
		// 60000 ms video is 30000 ms.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.btn_play_pause).setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching cleared every message, so a bar still shown when reattached gets its refresh
		// and hide timer back here.
		if (mShowing) {
			scheduleProgressAndHide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing all messages keeps both loops from touching the views once the bar is off the
		// window.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void setMediaPlayer(MediaPlayerWrapper mediaPlayerWrapper) {
		mMediaPlayerWrapper = mediaPlayerWrapper;
	}

	@Override
	public void setFileName(String name) {
		mFileNameView.setText(name);
		// 横屏时显示的标题
		((TextView) sibling(R.id.mediacontroller_file_name)).setText(name);
	}

	@Override
	public void show() {
		mControlLayout.setVisibility(View.VISIBLE);
		setBarButtonsVisibility(View.VISIBLE);
		mShowing = true;
		if (onShownListener != null) {
			onShownListener.onShown();
		}
		// 停着 (播完) 一直显示的控制条不给锁屏
		if (mAlongShow) {
			sibling(R.id.tv_video_lock).setVisibility(View.GONE);
		}
		scheduleProgressAndHide();
	}

	/** The progress updates now, and the bar hides after HIDE_DELAY_MS unless it stays shown. */
	private void scheduleProgressAndHide() {
		// Removing before sending keeps a single progress loop however often show runs, and the
		// hide timer restarts the same way, so each show gives a fresh 3 s.
		mHandler.removeMessages(MSG_PROGRESS);
		mHandler.sendEmptyMessage(MSG_PROGRESS);
		mHandler.removeMessages(MSG_HIDE);
		if (!mAlongShow) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
		}
	}

	@Override
	public void hide() {
		if (mAlongShow) {
			// 停着的一直显示: 按当前横竖屏重新显示
			show();
			return;
		}
		// Both loops stop so no pending hide or refresh runs on the hidden bar.
		mHandler.removeMessages(MSG_PROGRESS);
		mHandler.removeMessages(MSG_HIDE);
		mControlLayout.setVisibility(View.GONE);
		setBarButtonsVisibility(View.GONE);
		// 列表和清晰度键由显示时按横竖屏再定
		sibling(R.id.tv_show_playlist).setVisibility(View.GONE);
		sibling(R.id.tv_video_resolu).setVisibility(View.GONE);
		mShowing = false;
		if (onHiddenListener != null) {
			onHiddenListener.onHidden();
		}
	}

	private void setBarButtonsVisibility(int visibility) {
		sibling(R.id.title_left_back).setVisibility(visibility);
		sibling(R.id.mediacontroller_to_screen).setVisibility(visibility);
		sibling(R.id.rl_mediacontraner_conttainer).setVisibility(visibility);
		sibling(R.id.llayout_play_pause).setVisibility(visibility);
		// 标题只在横屏 (暂停/播放键在全屏的一行里) 显示
		boolean landscape = ((ViewGroup) sibling(R.id.llayout_play_pause)).getChildCount() > 0;
		// For example in portrait the row has no children, so the title stays GONE even when the
		// bar shows.
		sibling(R.id.mediacontroller_file_name).setVisibility(landscape ? visibility : View.GONE);
	}

	/** A view of the play window around this bar (its back, full-screen key, centre play/pause, ...) */
	private View sibling(int id) {
		// Lookups go by id in the parent, so these ids must be unique in the play window and the
		// bar must be attached.
		return ((View) getParent()).findViewById(id);
	}

	public void toggle() {
		if (mShowing) {
			hide();
		} else {
			show();
		}
	}

	@Override
	public void setAlongShow(boolean alongShow) {
		mAlongShow = alongShow;
		// Pinning shows the bar at once with no hide timer; unpinning while the bar is hidden
		// leaves it hidden.
		if (alongShow) {
			show();
		} else if (mShowing) {
			// 又播起来了 (下一个视频): 照常 3 秒后隐藏
			mHandler.removeMessages(MSG_HIDE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
		}
	}

	@Override
	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	@Override
	public boolean isPaused() {
		// With no wrapper set the bar never reports paused.
		return mMediaPlayerWrapper != null && !mMediaPlayerWrapper.isPlaying();
	}

	@Override
	public String getPlayType() {
		return "vitamio";
	}

	@Override
	public void setBackgroundSize(int wh, int ow) {
		// wh becomes the height and ow the width.
		getLayoutParams().height = wh;
		getLayoutParams().width = ow;
		requestLayout();
	}

	private void updateProgress() {
		// During a drag the bar keeps the finger's position rather than the player's.
		if (mMediaPlayerWrapper == null || mSeeking) {
			return;
		}
		// 暂停/播放键: 播放时 0 (暂停), 暂停时 1 (播放)
		int level = mMediaPlayerWrapper.isPlaying() ? 0 : 1;
		((ImageView) findViewById(R.id.btn_play_pause)).setImageLevel(level);
		((ImageView) sibling(R.id.mediacontroller_play_pause)).setImageLevel(level);
		long position = mMediaPlayerWrapper.getCurrentPosition();
		long duration = mMediaPlayerWrapper.getDuration();
		if (duration > 0) {
			// 1000L keeps the product in long; for example position 15000 of duration 60000 gives
			// 250. With duration 0 the bar and total time keep their last values.
			mSeekBar.setProgress((int) (1000L * position / duration));
			mTotalTimeView.setText(StringUtils.generateTime(duration));
		}
		mCurrentTimeView.setText(StringUtils.generateTime(position));
	}

	/** 暂停/播放: 先告诉监听者, 再切换; 播完后由监听者重新播放 */
	@Override
	public void onClick(View v) {
		// The playing state is read before the listener runs, so the toggle follows what the user
		// saw when tapping.
		boolean playing = mMediaPlayerWrapper != null && mMediaPlayerWrapper.isPlaying();
		if (onPauseStartClickListener != null) {
			onPauseStartClickListener.onPauseStartClick();
		}
		if (mMediaPlayerWrapper != null) {
			if (playing) {
				mMediaPlayerWrapper.pause();
			} else if (mMediaPlayerWrapper.getDuration() > 0) {
				// 未播完 (播完的已释放, 长度为 0): 接着播, 拖到了末尾的从头播
				mMediaPlayerWrapper.start();
			}
			// Any tap made while not playing hides the pause ad.
			if (!playing) {
				// 接着播: 暂停广告收起
				sibling(R.id.play_pause_ad).setVisibility(View.GONE);
			}
		}
		// show restarts the hide timer, so the bar stays up for 3 s after the tap.
		show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 拖动时当前时间跟着拖到的位置
		if (fromUser && mMediaPlayerWrapper != null && mMediaPlayerWrapper.getDuration() > 0) {
			// The time follows the finger only; for example progress 250 of a 60000 ms video shows
			// 15000 ms, and the player seeks only on release.
			mCurrentTimeView.setText(StringUtils.generateTime(mMediaPlayerWrapper.getDuration() * progress / 1000L));
		}
		if (onSeekChangeListener != null) {
			onSeekChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// mSeeking freezes updateProgress, and the hide timer is cancelled so the bar cannot
		// vanish mid-drag.
		mSeeking = true;
		mHandler.removeMessages(MSG_HIDE);
		if (onSeekChangeListener != null) {
			onSeekChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeeking = false;
		if (mMediaPlayerWrapper != null) {
			// Seeks to duration times progress over 1000; for example 600 of 90000 ms goes to
			// 54000 ms.
			mMediaPlayerWrapper.seekTo(mMediaPlayerWrapper.getDuration() * seekBar.getProgress() / 1000L);
		}
		if (onSeekChangeListener != null) {
			onSeekChangeListener.onStopTrackingTouch(seekBar);
		}
		// show restarts the refresh and the hide timer now that the drag is over.
		show();
	}
}
