/*
 * Gives the control bar, action row and ads one face onto the play page: most methods forward to
 * the PlayFragment it wraps or to the PlayActivity that fragment belongs to. It also keeps the
 * isPlayed flag, casts the first URL of the current resolution to a DLNA device, and records seek
 * positions to analytics.
 */
package com.belvilor.android.general_video.player.playview;

import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;
import com.belvilor.android.general_video.player.PlayFragment;
import com.belvilor.android.general_video.player.Player;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 播放窗对控制条、动作栏和广告的一面: 状态和操作都落到播放 fragment 上
 */
public class PlayView {

	/** 播放过, 下次暂停时显示暂停广告 */
	public boolean isPlayed;

	private PlayFragment mPlay;

	public PlayView(PlayFragment play) {
		mPlay = play;
	}

	public PlayActivity getActivity() {
		return mPlay.getContext();
	}

	public Video getCurrentVideo() {
		return getActivity().getCurVideo();
	}

	public Player getPlayer() {
		return mPlay.getPlayer();
	}

	public int getPlayMode() {
		return mPlay.getPlayMode();
	}

	public VideoResolu getVideoResolu() {
		return mPlay.getVideoResolu();
	}

	public long getDuration() {
		return mPlay.getVideoView().getDuration();
	}

	public boolean isPlaying() {
		boolean playing = mPlay.getVideoView().isPlaying();
		if (playing) {
			// isPlayed is set only here, as a side effect of asking the state, and nothing in this
			// class clears it; a caller that never asks isPlaying never sets it.
			isPlayed = true;
		}
		return playing;
	}

	public boolean isComplition() {
		return mPlay.isComplition();
	}

	public boolean isLocked() {
		return mPlay.isLocked();
	}

	public void startPlay() {
		mPlay.startPlay();
	}

	/** 接着播: 上一个视频播完后播放这一个 (前贴广告可跳过时不再展示) */
	public boolean isContinuePlay() {
		return mPlay.isComplition();
	}

	public void switchPlayMode(int mode, boolean modeChange) {
		mPlay.switchPlayMode(mode, modeChange);
	}

	public void playNext(int type) {
		getActivity().playNext();
	}

	public void showPauseAd() {
		// The cast needs the fragment's layout to hold a PlayPauseAd under this id, and the ad
		// receives this view.
		PlayPauseAd ad = (PlayPauseAd) mPlay.getView().findViewById(R.id.play_pause_ad);
		ad.showAdView(this);
	}

	public void hidePauseAd() {
		mPlay.getView().findViewById(R.id.play_pause_ad).setVisibility(View.GONE);
	}

	public void analyticsSeekPosition(long position) {
		Video video = getCurrentVideo();
		// The seek goes out as event psek with the current video's wid, ctag and sequenceId and
		// the target position as given.
		Analytics.getInstance().event("psek", "wid:" + video.wid, "ctag:" + video.ctag, "pos:" + position,
				"seq:" + video.sequenceId);
	}

	/** 选择投屏设备 */
	public void changeDlnaDevice() {
		// The listener runs once a device is picked, and casting then goes through
		// showDlnaController.
		DlnaHelper.getInstance().showDevices(getActivity(), getPlayUrl(), new DlnaHelper.DlnaChooseDeviceListener() {
			@Override
			public void chooseDevice() {
				showDlnaController();
			}
		});
	}

	/** 投到选中的设备: 本地暂停, 设备播放当前地址 */
	public void showDlnaController() {
		DlnaHelper helper = DlnaHelper.getInstance();
		String url = getPlayUrl();
		// With no URL (no resolution or an empty URL list) or no chosen device, only an error
		// toast shows and local play goes on.
		if (url == null || helper.mTargetDeviceItem == null) {
			CommonUtil.showToast(getActivity(), R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT);
			return;
		}
		// Local play pauses before the helper gets the URL and the video title and connects, so
		// the phone and the device do not both play.
		mPlay.getVideoView().pause();
		helper.mPlayUrl = url;
		helper.metaData = getCurrentVideo().title;
		helper.missDevicePopView();
		helper.connect();
		CommonUtil.showToast(getActivity(), "投放到 " + helper.mTargetDeviceItem, Toast.LENGTH_SHORT);
	}

	private String getPlayUrl() {
		VideoResolu resolu = getVideoResolu();
		// Only the first URL counts; for example urls [a, b] casts a.
		return resolu == null || CommonUtil.isEmpty(resolu.urls) ? null : resolu.urls.get(0);
	}

	public void showPlayListView() {
		getActivity().updateRelatePlaylistView();
	}

	/** 只有标清一种清晰度 */
	public void showVideoResoluView() {
		CommonUtil.showToast(getActivity(), R.string.video_normal_resolu, Toast.LENGTH_SHORT);
	}

	/** 慢放 (支持慢放的视频) */
	public void showPlaySpeedView() {
		View slow = mPlay.getView().findViewById(R.id.tv_play_action_slow);
		// Slow play is offered only when its action key is visible, and the tap goes through that
		// key so its own click handler runs.
		if (slow.getVisibility() == View.VISIBLE) {
			slow.performClick();
		}
	}
}
