/*
 * Drives an on-screen control bar for a native video player: a title that acts as back,
 * play/pause, previous and next with thumbnails and titles, a screen-mode button, and a 0..1000
 * seek bar with elapsed and total time. show makes the bar visible, starts a progress loop on
 * ProgressHandler and schedules MSG_HIDE, while hide stops the loop and hides the bar. While the
 * bar is visible and no drag is in progress, the loop calls updateProgress about once per playback
 * second and keeps the play/pause icon in step. Click and seek listeners are attached only after
 * setNativePlayer or setWqPlayView is called. The screen, previous and next buttons require
 * nativePlayer to have been set.
 */
package com.belvilor.android.general_video.player;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.player.playview.BaseWqPlayerView;
import com.belvilor.android.general_video.ui.PlayActivity;

import io.vov.vitamio.utils.StringUtils;

import com.belvilor.android.framework.utils.ImageUtil;
import unnamed.NativePlayer;
import unnamed.NativeSeekBarListener;
import com.belvilor.android.general_video.components.WeakHandler;

/**
 * 原生播放，播放器控制条
 */
@Deprecated
public class NativePlayController extends RelativeLayout implements View.OnClickListener {

	/**
	 * Delay before the bar hides itself; toggle, showWithDelay and the play/pause button all pass
	 * it to show.
	 */
	private static final int HIDE_DELAY_MS = 3000;
	/**
	 * Message codes for ProgressHandler: MSG_HIDE hides the bar, and MSG_PROGRESS refreshes time
	 * and seek position and then reschedules itself.
	 */
	private static final int MSG_HIDE = 1;
	private static final int MSG_PROGRESS = 2;

	private NativePlayer nativePlayer;
	private BaseWqPlayerView playView;
	private RelativeLayout controllerLayout, preVideoLayout, nextVideoLayout;
	private TextView fileNameView, preTitleView, nextTitleView, currentTimeView, totalTimeView;
	private ImageView preImageView, nextImageView;
	private ImageButton playPauseButton, prevButton, screenButton, nextButton;
	private SeekBar seekBar;
	/**
	 * True between show and hide; the progress loop stops rescheduling once it turns false.
	 */
	private boolean controllerVisible;
	/**
	 * Set from outside through setSeeking while the seek bar is dragged; while true,
	 * updateProgress leaves the bar and labels alone so the drag is not overwritten, and the loop
	 * stops rescheduling.
	 */
	private boolean seeking;
	/**
	 * Last duration read by updateProgress, in the milliseconds the player reports; it stays 0
	 * until the first refresh.
	 */
	private long totalDuration;
	/**
	 * This field initializer runs after the RelativeLayout constructor, so getContext is already
	 * set; the cast requires the controller to live inside a PlayActivity.
	 */
	private PlayActivity activity = (PlayActivity) getContext();

	private ProgressHandler handler;
	private SeekBar.OnSeekBarChangeListener seekListener;

	// 供外部监听器访问
	public static void showFor(NativePlayController controller, int timeout) {
		controller.show(timeout);
	}

	/**
	 * Lets an outside listener pause progress refreshes during a drag; it returns the value passed
	 * in.
	 */
	public static boolean setSeeking(NativePlayController controller, boolean seeking) {
		controller.seeking = seeking;
		return seeking;
	}

	public static ProgressHandler getHandler(NativePlayController controller) {
		return controller.handler;
	}

	public static long getTotalDuration(NativePlayController controller) {
		return controller.totalDuration;
	}

	public static TextView getCurrentTimeView(NativePlayController controller) {
		return controller.currentTimeView;
	}

	public static NativePlayer getNativePlayer(NativePlayController controller) {
		return controller.nativePlayer;
	}

	/**
	 * Inflates the controller layout into this view, caches its children, fixes the seek scale and
	 * builds the handler and seek listener; listeners stay detached until a player or play view is
	 * set.
	 */
	public NativePlayController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(activity, R.layout.include_native_play_controller, this);
		controllerLayout = (RelativeLayout) findViewById(R.id.rlayout_controler);
		fileNameView = (TextView) findViewById(R.id.video_file_name);
		preVideoLayout = (RelativeLayout) findViewById(R.id.pre_video_layout);
		preImageView = (ImageView) findViewById(R.id.iv_pre_img);
		preTitleView = (TextView) findViewById(R.id.tv_pre_video_title);
		prevButton = (ImageButton) findViewById(R.id.imgbtn_play_pre);
		playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		nextVideoLayout = (RelativeLayout) findViewById(R.id.next_video_layout);
		nextImageView = (ImageView) findViewById(R.id.iv_next_img);
		nextTitleView = (TextView) findViewById(R.id.tv_next_video_title);
		nextButton = (ImageButton) findViewById(R.id.imgbtn_play_next);
		currentTimeView = (TextView) findViewById(R.id.tv_time_current);
		totalTimeView = (TextView) findViewById(R.id.tv_time_total);
		screenButton = (ImageButton) findViewById(R.id.btn_to_screen);
		seekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		// Progress is kept in thousandths of the duration, so 1000 means the end whatever the
		// video's length.
		seekBar.setMax(1000);
		handler = new ProgressHandler(activity);
		seekListener = new NativeSeekBarListener(this);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public NativePlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(activity, R.layout.include_native_play_controller, this);
		controllerLayout = (RelativeLayout) findViewById(R.id.rlayout_controler);
		fileNameView = (TextView) findViewById(R.id.video_file_name);
		preVideoLayout = (RelativeLayout) findViewById(R.id.pre_video_layout);
		preImageView = (ImageView) findViewById(R.id.iv_pre_img);
		preTitleView = (TextView) findViewById(R.id.tv_pre_video_title);
		prevButton = (ImageButton) findViewById(R.id.imgbtn_play_pre);
		playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		nextVideoLayout = (RelativeLayout) findViewById(R.id.next_video_layout);
		nextImageView = (ImageView) findViewById(R.id.iv_next_img);
		nextTitleView = (TextView) findViewById(R.id.tv_next_video_title);
		nextButton = (ImageButton) findViewById(R.id.imgbtn_play_next);
		currentTimeView = (TextView) findViewById(R.id.tv_time_current);
		totalTimeView = (TextView) findViewById(R.id.tv_time_total);
		screenButton = (ImageButton) findViewById(R.id.btn_to_screen);
		seekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		seekBar.setMax(1000);
		handler = new ProgressHandler(activity);
		seekListener = new NativeSeekBarListener(this);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public NativePlayController(Context context) {
		super(context);
		inflate(activity, R.layout.include_native_play_controller, this);
		controllerLayout = (RelativeLayout) findViewById(R.id.rlayout_controler);
		fileNameView = (TextView) findViewById(R.id.video_file_name);
		preVideoLayout = (RelativeLayout) findViewById(R.id.pre_video_layout);
		preImageView = (ImageView) findViewById(R.id.iv_pre_img);
		preTitleView = (TextView) findViewById(R.id.tv_pre_video_title);
		prevButton = (ImageButton) findViewById(R.id.imgbtn_play_pre);
		playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		nextVideoLayout = (RelativeLayout) findViewById(R.id.next_video_layout);
		nextImageView = (ImageView) findViewById(R.id.iv_next_img);
		nextTitleView = (TextView) findViewById(R.id.tv_next_video_title);
		nextButton = (ImageButton) findViewById(R.id.imgbtn_play_next);
		currentTimeView = (TextView) findViewById(R.id.tv_time_current);
		totalTimeView = (TextView) findViewById(R.id.tv_time_total);
		screenButton = (ImageButton) findViewById(R.id.btn_to_screen);
		seekBar = (SeekBar) findViewById(R.id.controller_seekbar);
		seekBar.setMax(1000);
		handler = new ProgressHandler(activity);
		seekListener = new NativeSeekBarListener(this);
	}

	/**
	 * Calling this again replaces the same listeners, so both setters can call it in any order.
	 */
	private void bindListeners() {
		fileNameView.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekListener);
	}

	public void setNativePlayer(NativePlayer player) {
		this.nativePlayer = player;
		bindListeners();
	}

	public void setWqPlayView(BaseWqPlayerView view) {
		this.playView = view;
		bindListeners();
	}

	/**
	 * 显示/隐藏控制条
	 */
	public void toggle() {
		if (controllerVisible) {
			hide();
		} else {
			show(HIDE_DELAY_MS);
		}
	}

	/**
	 * Shows the thumbnail and title for each neighbour that exists and hides them for a null one;
	 * the enclosing panels are shown or hidden separately by setNextPreIbVisibility.
	 */
	public void setPreAndNextVideo(Video pre, Video next) {
		if (pre != null) {
			preTitleView.setVisibility(View.VISIBLE);
			preImageView.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(pre.imgUrl, preImageView);
			preTitleView.setText(pre.title);
		} else {
			preTitleView.setVisibility(View.GONE);
			preImageView.setVisibility(View.GONE);
		}
		if (next != null) {
			nextTitleView.setVisibility(View.VISIBLE);
			nextImageView.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(next.imgUrl, nextImageView);
			nextTitleView.setText(next.title);
		} else {
			nextTitleView.setVisibility(View.GONE);
			nextImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == fileNameView) {
			activity.onBackPressed();
		} else if (v == playPauseButton) {
			togglePlayPause();
			show(HIDE_DELAY_MS);
		} else if (v == screenButton) {
			// Swaps the screen mode: from mode 1 it requests orientation and screen 0, and from
			// any other mode it requests 1.
			if (activity.getScreenMode() == 1) {
				nativePlayer.getPlayControl().setOrientation(0, false);
				nativePlayer.getPlayControl().switchScreen(0, true);
			} else {
				nativePlayer.getPlayControl().setOrientation(1, false);
				nativePlayer.getPlayControl().switchScreen(1, true);
			}
		} else if (v == prevButton) {
			// Both neighbour panels are hidden before switching, so the old thumbnails are not
			// left on screen during the change.
			setNextPreIbVisibility(View.INVISIBLE);
			nativePlayer.getPlayControl().playPrevious(1);
		} else if (v == nextButton) {
			setNextPreIbVisibility(View.INVISIBLE);
			nativePlayer.getPlayControl().playNext(1);
		}
	}

	public void setNextPreIbVisibility(int visibility) {
		preVideoLayout.setVisibility(visibility);
		nextVideoLayout.setVisibility(visibility);
	}

	/**
	 * 切换播放/暂停
	 */
	private void togglePlayPause() {
		// With no player, only the icon refresh runs, and that refresh also does nothing without a
		// player.
		if (nativePlayer != null) {
			if (nativePlayer.isPlaying()) {
				nativePlayer.pause();
			} else {
				nativePlayer.start();
			}
		}
		updatePlayPauseIcon();
	}

	private long updateProgress() {
		// Returns 0 without touching the UI when there is no player or a drag is in progress; with
		// a missing player and no drag, the next refresh therefore waits a full 1000 ms.
		if (nativePlayer == null || seeking)
			return 0;
		long position = nativePlayer.getCurrentPosition();
		long duration = nativePlayer.getDuration();
		if (seekBar != null) {
			// A duration of 0 or less leaves the bar where it is. For example, position 30000 of
			// 120000 gives 1000*30000/120000 = 250; multiplying first in long keeps the integer
			// result exact.
			if (duration > 0) {
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
		}
		totalDuration = duration;
		if (totalTimeView != null && totalDuration > 0) {
			totalTimeView.setText(StringUtils.generateTime(totalDuration));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(StringUtils.generateTime(position));
		}
		return position;
	}

	public void setVideoTitle(String fileName) {
		fileNameView.setText(fileName);
	}

	/**
	 * Puts the bar at its maximum of 1000.
	 */
	public void setProgressFull() {
		seekBar.setProgress(1000);
	}

	public void showWithDelay() {
		show(HIDE_DELAY_MS);
	}

	/**
	 * The visible-state work runs only when the bar is hidden. Each call still refreshes the icon
	 * and posts an immediate progress refresh, and a non-zero timeout restarts the hide countdown
	 * so repeated taps keep the bar up. A timeout of 0 leaves it up until hide is called.
	 */
	private void show(int timeout) {
		if (!controllerVisible) {
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			setNextPreIbVisibility(View.VISIBLE);
			controllerLayout.setVisibility(View.VISIBLE);
			controllerVisible = true;
		}
		updatePlayPauseIcon(); // 更新 图标
		handler.sendEmptyMessage(MSG_PROGRESS);
		if (timeout != 0) {
			handler.removeMessages(MSG_HIDE);
			handler.sendEmptyMessageDelayed(MSG_HIDE, timeout);
		}
	}

	public void hide() {
		// Removing MSG_PROGRESS ends the refresh loop. controllerVisible is cleared outside the
		// try, so the state resets even when the catch runs.
		try {
			handler.removeMessages(MSG_PROGRESS);
			controllerLayout.setVisibility(View.GONE);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		controllerVisible = false;
	}

	/**
	 * As an inner class it reaches this controller's fields and methods directly; only the
	 * activity is handed to WeakHandler.
	 */
	public class ProgressHandler extends WeakHandler<PlayActivity> {

		public ProgressHandler(PlayActivity t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE:
				hide();
				break;
			case MSG_PROGRESS:
				long pos = updateProgress();
				if (!seeking && controllerVisible) {
					// The delay lines up the next refresh with the next whole second of playback:
					// at pos 12345 it waits 1000 - 345 = 655 ms.
					sendEmptyMessageDelayed(MSG_PROGRESS, 1000L - pos % 1000L);
					updatePlayPauseIcon();// 更新 图标
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Image level 0 is set while playing and 1 otherwise, selecting between the levels of the
	 * button's drawable.
	 */
	private void updatePlayPauseIcon() {
		if (playPauseButton != null && nativePlayer != null) {
			if (nativePlayer.isPlaying()) {
				playPauseButton.setImageLevel(0);
			} else {
				playPauseButton.setImageLevel(1);
			}
		}
	}
}
