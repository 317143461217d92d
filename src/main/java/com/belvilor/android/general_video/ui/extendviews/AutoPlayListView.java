/*
 * Plays one video inline in a list. When scrolling stops, it finds the first row whose video
 * container is fully on screen and moves a single shared VideoView into that container. Rows are
 * found through view tags built from the list position, and each row's VideoCtrlAttribute is
 * switched between idle, click-to-play, playing and replay to match. Each new play first calls
 * stopPlayVideo, which detaches the player and resets the old row, so only one row plays at a
 * time. A row that scrolls out of the visible range is also stopped. Mute is a shared preference,
 * applied when playback is prepared and whenever it is toggled.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.SettingsActivity;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

/**
 * 大图视频列表, 停止滚动时自动播放第一条完整露出的视频. 视频放进条目里 tag 为 "vd_container_tag"+位置
 * 的容器, 同位置 "vd_ctrl_attr_tag" 的 VideoCtrlAttribute 跟着切换状态(见 VideoListBigModelAdapter).
 * 本地已有文件或 wifi 下才自动播放, 否则显示点击播放.
 */
public class AutoPlayListView extends ScrollOverListView {

	/**
	 * Created on first play and then moved from row to row; isPlayerShow counts it as showing only
	 * while it has a parent container.
	 */
	private VideoView mPlayer;
	/** 正在播放的条目位置(含头部), -1 为没有 */
	private int mPlayPosition = -1;
	/**
	 * wid of the video last passed to play; stopPlayVideo does not clear it.
	 */
	private String mPlayWid;
	/**
	 * Set only once the player is prepared and cleared on stop, so toggleMute changes the live
	 * volume only for a prepared, current playback.
	 */
	private MediaPlayer mMediaPlayer;

	public AutoPlayListView(Context context) {
		super(context);
	}

	public AutoPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isPlayerShow() {
		return mPlayer != null && mPlayer.getParent() != null;
	}

	/** 自动播放当前条目 (设置里的列表预览播放开着时): 已在播放的不重新开始 */
	public void playCurrentVideo() {
		if (!SettingsActivity.previewable()) {
			return;
		}
		int position = findCurrentPosition();
		// The same row still holds the player, so nothing is done and small scrolls that end on it
		// do not restart it.
		if (position < 0 || (position == mPlayPosition && isPlayerShow())) {
			return;
		}
		stopPlayVideo();
		Video video = (Video) getItemAtPosition(position);
		// With no downloaded copy and no wifi, the row only offers click-to-play instead of
		// streaming.
		if (getLocalFile(video) == null && !NetworkUtil.isWifiAvailable()) {
			VideoCtrlAttribute ctrl = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + position);
			if (ctrl != null) {
				ctrl.showClickPlay();
			}
			return;
		}
		play(position, video);
	}

	/** 点击播放: 不论网络 */
	public void clickPlayCurrentVideo() {
		int position = findCurrentPosition();
		if (position >= 0) {
			stopPlayVideo();
			play(position, (Video) getItemAtPosition(position));
		}
	}

	public void replayCurrentVideo() {
		if (isPlayerShow()) {
			VideoCtrlAttribute ctrl = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + mPlayPosition);
			if (ctrl != null) {
				ctrl.showPlaying();
			}
			mPlayer.seekTo(0);
			mPlayer.start();
		}
	}

	/** 切换静音: 各列表共用的 flag_pre_view_mute (默认静音), 图标同 FbFloatingWs.refreshMuteIv */
	public void toggleMute(ImageView iv) {
		boolean mute = !PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true);
		PrefsUtil.saveBooleanPrefs("flag_pre_view_mute", mute);
		iv.setImageResource(mute ? R.drawable.ic_unmute : R.drawable.ic_mute);
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
		}
	}

	public void stopPlayVideo() {
		// the player goes with its playback: the mute key then changes the setting alone
		mMediaPlayer = null;
		// Looked up before the player is detached; when the player is still inside a row, that
		// row's own control is used instead.
		VideoCtrlAttribute ctrl = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + mPlayPosition);
		if (mPlayer != null) {
			mPlayer.stopPlayback();
			if (mPlayer.getParent() != null) {
				ViewGroup container = (ViewGroup) mPlayer.getParent();
				// the playing row may have scrolled off, out of the tags' reach: its own keys are reset, as the list reuses it
				ctrl = (VideoCtrlAttribute) ((View) container.getParent()).findViewById(R.id.v_ctrl_attr);
				container.removeView(mPlayer);
			}
		}
		if (ctrl != null) {
			ctrl.showIdle();
		}
		mPlayPosition = -1;
	}

	/** 离开列表去播放页前, 记下自动播放到的进度(只记正在自动播放的那条) */
	public void analyticsPlayStatus(String wid) {
		// Logs only when wid is the one last started here, with the player's current position in
		// milliseconds.
		if (mPlayer != null && wid != null && wid.equals(mPlayWid)) {
			Analytics.getInstance().event("autoplay", "wid:" + wid, "pos:" + mPlayer.getCurrentPosition());
		}
	}

	private void play(final int position, Video video) {
		String path = getLocalFile(video);
		if (path == null && !CommonUtil.isEmpty(video.urls)) {
			path = video.urls.get(0).url;
		}
		ViewGroup container = (ViewGroup) findViewWithTag("vd_container_tag" + position);
		// Both callers stop first, so this returns with mPlayPosition at -1 and the next idle
		// scroll tries again.
		if (path == null || container == null) {
			return;
		}
		if (mPlayer == null) {
			mPlayer = new VideoView(getContext());
			// Listeners are attached once, when the player is created; onCompletion reads
			// mPlayPosition when it fires, so it updates whichever row is playing then.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer = mp;
					boolean mute = PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true);
					mp.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					VideoCtrlAttribute ctrl = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + mPlayPosition);
					if (ctrl != null) {
						ctrl.showReplay();
					}
				}
			});
		}
		container.addView(mPlayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		VideoCtrlAttribute ctrl = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + position);
		if (ctrl != null) {
			ctrl.showPlaying();
		}
		mPlayPosition = position;
		mPlayWid = video.wid;
		mPlayer.setVideoURI(Uri.parse(path));
		mPlayer.start();
	}

	private static String getLocalFile(Video video) {
		String dir = FileHelper.getVideoExistsDir(video.wid);
		List<File> segments = FileHelper.getVideoSegments(video.wid, dir);
		// Only the first stored segment is played, as a file uri string; no segments gives null.
		return segments.isEmpty() ? null : Uri.fromFile(segments.get(0)).toString();
	}

	/** 第一条视频容器完整可见的条目位置, 没有为 -1 */
	private int findCurrentPosition() {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits at position first visible + i, headers included, which matches the
			// positions used in the tags.
			int position = getFirstVisiblePosition() + i;
			View container = findViewWithTag("vd_container_tag" + position);
			// getGlobalVisibleRect gives the unclipped part on screen: a 200 px container with 50
			// px scrolled off has a 150 px rect and is skipped.
			if (container != null && getItemAtPosition(position) instanceof Video
					&& container.getGlobalVisibleRect(rect) && rect.height() >= container.getHeight()) {
				return position;
			}
		}
		return -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE) {
			playCurrentVideo();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// 正在播放的条目滚出屏幕就停
		if (mPlayPosition >= 0 && (mPlayPosition < firstVisibleItem || mPlayPosition >= firstVisibleItem + visibleItemCount)) {
			// Visible rows run from firstVisibleItem up to, but not including, firstVisibleItem +
			// visibleItemCount; with 3 and 4, rows 3 to 6 stay, and a playing row 7 is stopped.
			stopPlayVideo();
		}
	}
}
