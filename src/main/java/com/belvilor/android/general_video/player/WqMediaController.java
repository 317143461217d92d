/*
 * Contract for a play control bar: callers register listeners for shown, hidden, seek bar changes
 * and the pause/play key, then drive it with show, hide and setAlongShow; getSeekBar exposes the
 * bar itself so callers can read its progress.
 */
package com.belvilor.android.general_video.player;

import android.widget.SeekBar;

/**
 * 播放控制条: 显示/隐藏、进度拖动、暂停/播放
 */
public interface WqMediaController {

	interface OnShownListener {
		void onShown();
	}

	interface OnHiddenListener {
		void onHidden();
	}

	interface OnSeekChangeListener extends SeekBar.OnSeekBarChangeListener {
	}

	interface OnPauseStartClickListener {
		void onPauseStartClick();
	}

	void registerOnShownListener(OnShownListener onShownListener);

	void registerOnHiddenListener(OnHiddenListener onHiddenListener);

	void registerOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener);

	void registerOnPauseStartClickListener(OnPauseStartClickListener onPauseStartClickListener);

	void setFileName(String name);

	void show();

	void hide();

	/** 一直显示 (停止或播完时) */
	void setAlongShow(boolean alongShow);

	SeekBar getSeekBar();
}
