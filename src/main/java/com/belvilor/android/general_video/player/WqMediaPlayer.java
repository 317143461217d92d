/*
 * Contract for a player that reports its lifecycle through registered listeners: buffering
 * percent, info and error codes as what and extra, prepared and completion. onInfo and onError
 * return a boolean result to the player.
 */
package com.belvilor.android.general_video.player;

/**
 * 播放器: 准备、缓冲、完成、出错的监听
 */
public interface WqMediaPlayer {

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(int percent);
	}

	interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	interface OnPreparedListener {
		void onPrepared();
	}

	interface OnCompletionListener {
		void onCompletion();
	}

	interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	void registerOnInfoListener(OnInfoListener onInfoListener);

	void registerOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

	void registerOnPreparedListener(OnPreparedListener onPreparedListener);

	void registerOnCompletionListener(OnCompletionListener onCompletionListener);

	void registerOnErrorListener(OnErrorListener onErrorListener);
}
