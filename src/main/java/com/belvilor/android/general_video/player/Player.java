/*
 * Ties the play activity, the play fragment and the play controller together. The constructor
 * builds a PlayView over the fragment and registers itself as helper on both fragment and
 * controller, so they reach each other through it. Position, duration and seek go to the
 * fragment's video view, while the refer, mode changes and closing the page go to the activity.
 */
package com.belvilor.android.general_video.player;

import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.player.playview.PlayView;
import com.belvilor.android.general_video.player.playview.WqPlayerView;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 播放页的播放助手: 连起播放页、播放 fragment 和手势控制层
 */
public class Player {

	private PlayActivity mActivity;
	private PlayFragment mPlayFragment;
	private PlayController mPlayController;
	private PlayView mPlayView;

	public Player(PlayActivity activity, PlayFragment playFragment, PlayController playController) {
		mActivity = activity;
		mPlayFragment = playFragment;
		mPlayController = playController;
		mPlayView = new PlayView(playFragment);
		playFragment.setPlayHelper(this);
		playController.setPlayHelper(this);
	}

	public String getRefer() {
		return mActivity.getRefer();
	}

	public PlayController getPlayController() {
		return mPlayController;
	}

	public PlayView getPlayView() {
		return mPlayView;
	}

	/** 横屏时收起下方的相关列表 */
	public void changePlayMode(int mode) {
		mActivity.changePlayMode(mode);
	}

	public void stopPlayVideo(boolean finishing) {
		stopPlayVideo(finishing, false);
	}

	/**
	 * 停止播放; finishing 时关闭播放页, playOther 为接着要播另一个视频
	 */
	public void stopPlayVideo(boolean finishing, boolean playOther) {
		// The fragment gets true only when the page closes and nothing follows; for example
		// finishing true with playOther true stops with false and keeps the activity open for the
		// next video.
		mPlayFragment.stop(finishing && !playOther);
		if (finishing && !playOther) {
			mActivity.finish();
		}
	}

	public long getDuration() {
		return mPlayFragment.getVideoView().getDuration();
	}

	public long getCurrentPosition() {
		return mPlayFragment.getVideoView().getCurrentPosition();
	}

	public void seekTo(long position) {
		mPlayFragment.seekToPos(position);
	}

	/** 单击视频: 显示/隐藏控制条 */
	public void toggleMediaControls() {
		View view = mPlayFragment.getView();
		// getView is null while the fragment has no view, and then the tap does nothing.
		WqPlayerView controller = view == null ? null : (WqPlayerView) view.findViewById(R.id.wq_player_view);
		if (controller != null) {
			controller.toggle();
		}
	}
}
