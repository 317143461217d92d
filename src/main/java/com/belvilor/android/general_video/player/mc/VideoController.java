/*
 * Binds a player control bar to a PlayView. The constructor looks up the bar's buttons in the
 * given layout and inflates a separate group with the play/pause and next buttons. It then
 * registers itself for the bar's shown, hidden, seek and play/pause callbacks and for button
 * clicks. Each time the bar is shown, onShown picks the extra buttons from the play mode and the
 * video passed to setCurVideo, so setCurVideo should run before the bar is first shown outside
 * mode 1. switchPlayMode moves the button group between the media container and the full-screen
 * bar layout.
 */
package com.belvilor.android.general_video.player.mc;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;
import com.belvilor.android.general_video.player.MediaPlayerWrapper;
import com.belvilor.android.general_video.player.PlayFragment;
import com.belvilor.android.general_video.player.WqMediaController;
import com.belvilor.android.general_video.player.playview.BaseWqPlayerView;
import com.belvilor.android.general_video.player.playview.PlayView;
import com.belvilor.android.general_video.player.playview.WqPlayerView;

public class VideoController implements WqMediaController.OnShownListener, WqMediaController.OnSeekChangeListener,WqMediaController.OnHiddenListener,
WqMediaController.OnPauseStartClickListener, View.OnClickListener, DlnaHelper.DlnaChooseDeviceListener{
	/** 播放 (有视频窗) 或听 (只留标题栏) */
	public enum Type {
		PLAY, LISTEN
	}

	/**
	 * Only stored for callers through setType and getType; nothing in this class reads it.
	 */
	private Type mType = Type.PLAY;
	private PlayView mPlayView;
	private BaseWqPlayerView mPlayController;
	private RelativeLayout mMediaContainer;
	/**
	 * Inflated group holding the play/pause and next buttons. switchPlayMode moves it between
	 * mMediaContainer and mFsPlayPauseLayout.
	 */
	private View mPlayPauseView;
	private ImageButton mVideoLockTv;
	private TextView mShowPlayListBtn;
	private TextView mVideoResoluBtn;
	private TextView mVideoTitle;
	private Video  mCurVideo;
	private ImageButton mPlayNextBtn;
	private LinearLayout mFsPlayPauseLayout;
	private ImageButton mPlayPauseBtn;
	
    public VideoController(PlayView view, View playView, BaseWqPlayerView mediaController){
    	mPlayView = view;
		mPlayController = mediaController;
		mMediaContainer =(RelativeLayout) playView.findViewById(R.id.rl_mediacontraner_conttainer);
		mVideoLockTv = (ImageButton) playView.findViewById(R.id.tv_video_lock);
		mShowPlayListBtn = (TextView) playView.findViewById(R.id.tv_show_playlist);
		mVideoResoluBtn = (TextView) playView.findViewById(R.id.tv_video_resolu);
		mVideoTitle = (TextView) playView.findViewById(R.id.mediacontroller_file_name);
		mFsPlayPauseLayout =(LinearLayout) playView.findViewById(R.id.llayout_play_pause);
		// Must come after the lookups above, because switchPlayMode(true) uses mVideoTitle and
		// mMediaContainer. It must also come before the listener setup below, because it creates
		// mPlayNextBtn and mPlayPauseBtn.
		initPlayPauseLayout();
		mPlayController.registerOnShownListener(this);
		mPlayController.registerOnHiddenListener(this);
		mPlayController.registerOnSeekChangeListener(this);
		mPlayController.registerOnPauseStartClickListener(this);
		
		mShowPlayListBtn.setOnClickListener(this);
		mVideoResoluBtn.setOnClickListener(this);
		mPlayNextBtn.setOnClickListener(this);
    }
    
    /**
     * 播放 fragment 的控制: 它的播放窗和布局里的控制条
     */
    public VideoController(PlayFragment play, View playView){
    	this(play.getPlayer().getPlayView(), playView, (BaseWqPlayerView) playView.findViewById(R.id.wq_player_view));
    	final WqPlayerView controller = (WqPlayerView) mPlayController;
    	controller.setMediaPlayer(new MediaPlayerWrapper(play.getVideoView()));
    	// The play/pause button reports straight to the WqPlayerView rather than to onClick, which
    	// ignores it.
    	mPlayPauseBtn.setOnClickListener(controller);
    }

    public void setType(Type type){
    	mType = type;
    }

    public Type getType(){
    	return mType;
    }

    /** 停止播放: 收起控制条, 进度归零 */
    public void stop(){
    	hide();
    	setProgress(0);
    }

    public void setPauseButtonVisibility(int visibility){
    	mPlayPauseBtn.setVisibility(visibility);
    }

    /** 下一个按钮只在横屏显示 */
    public void setNextPreIbVisibility(int visibility){
    	// In play mode 1 the next button is left as it is.
    	if(mPlayView.getPlayMode() != 1){
    		mPlayNextBtn.setVisibility(visibility);
    	}
    }

    private void initPlayPauseLayout(){
    	mPlayPauseView = View.inflate(mPlayView.getActivity(), R.layout.include_play_pause_btn, null);
    	mPlayPauseBtn = (ImageButton) mPlayPauseView.findViewById(R.id.mediacontroller_play_pause);
    	mPlayNextBtn= (ImageButton) mPlayPauseView.findViewById(R.id.mediacontroller_play_next);
    	switchPlayMode(true);
	}
    
	@Override
	public void onHidden() {
		mVideoLockTv.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		mMediaContainer.setVisibility(View.VISIBLE);
		// In play mode 1 the lock, playlist and resolution buttons stay hidden. Otherwise the
		// playlist button appears only when the current video has a playlist.
		if(mPlayView.getPlayMode() == 1){
			mVideoLockTv.setVisibility(View.GONE);
			mShowPlayListBtn.setVisibility(View.GONE);
			mVideoResoluBtn.setVisibility(View.GONE);
		}else{
			mVideoLockTv.setVisibility(View.VISIBLE);
			mShowPlayListBtn.setVisibility(StringUtil.isNull(mCurVideo.playlist) ? View.GONE : View.VISIBLE);
			setVideoResoluTip();
			
		}
		//标题滚动
		marqueeTitleView();
	}
	
	/**
	 * Refreshed only when setCurVideo runs. While true, the resolution button stays hidden
	 * whatever resolution the view reports.
	 */
	private boolean hasVideoDownloaded;
	/**
	 * 设置视频分辨率
	 */
	private void setVideoResoluTip(){
		VideoResolu videoResolu = mPlayView.getVideoResolu();
		if(videoResolu == null || hasVideoDownloaded){
			mVideoResoluBtn.setVisibility(View.GONE);
		}else{
			mVideoResoluBtn.setVisibility(View.VISIBLE);
			// Any value other than "super" or "high", for example "low", falls back to the normal
			// label.
			if("super".equals(videoResolu.resolu)){
				mVideoResoluBtn.setText(R.string.video_super_resolu);
			}else if("high".equals(videoResolu.resolu)){
				mVideoResoluBtn.setText(R.string.video_high_resolu);
			}else{
				mVideoResoluBtn.setText(R.string.video_normal_resolu);
			}
		}
	}

	@Override
	public void onPauseStartClick() {
		// Playing logs one event and paused before the end logs another. After completion it logs
		// a replay event with the video's id, refer, downloaded flag, tag and sequence, then
		// restarts playback.
		if(mPlayView.isPlaying()){
			Analytics.getInstance().event("pcs", "refer:"+mPlayView.getActivity().getRefer());
		}else{
			if(!mPlayView.isComplition()){
				Analytics.getInstance().event("pcp", "refer:"+mPlayView.getActivity().getRefer());	
			}else{
				Analytics.getInstance().event("rsp", "wid:"+mCurVideo.wid,
						"refer:"+mPlayView.getPlayer().getRefer(), "dd:"+(FileHelper.downloadVideo(mCurVideo.wid) ?"1":"0"),
						"ctag:"+mCurVideo.ctag, "seq:"+ mCurVideo.sequenceId);
				mPlayView.startPlay();
				mVideoLockTv.setVisibility(View.GONE);
			}
		}
		
		// The pause ad is shown only while isPlayed is set, and clearing the flag limits it to one
		// ad each time the flag is raised.
		if(mPlayView.isPlayed){
			mPlayView.showPauseAd();
			mPlayView.isPlayed = false;
		}
	}
	
	
	public void setCurVideo(Video video){
		mCurVideo = video;
		mPlayController.setFileName(mCurVideo.title);
		hasVideoDownloaded = FileHelper.downloadVideo(mCurVideo.wid);
	}

	public void attachController() {
		hide();
		// Hiding before the switch and showing after it makes onShown run again, so button
		// visibility is recomputed for mode 1.
		mPlayView.switchPlayMode(1, true);
		show();
	}

	public void show(){
    	mPlayController.show();
    }
	
	public void hide() {
		mPlayController.hide();
	}

	public void setAlongShow(boolean alongShow){
		mPlayController.setAlongShow(alongShow); 
	}
    
    public void setProgress(int progress){
    	mPlayController.getSeekBar().setProgress(progress);
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is treated as thousandths of the duration: a duration of 120000 at progress 250
		// reports 30000. Progress 0 reports 0 without calling getDuration.
		mPlayView.analyticsSeekPosition(seekBar.getProgress() == 0 ? 0L : mPlayView.getDuration() * seekBar.getProgress() / 1000L );
	}
	
	public void hideOtherView(){
		mVideoLockTv.setVisibility(View.GONE);
	}

	@Override
	public void chooseDevice() {
		showDlnaController();
	}
	
	private void showDlnaController(){
		mPlayView.showDlnaController();
	}
	
	public void switchPlayMode(boolean isPortrait){
		if(null != mPlayPauseView){
			if(isPortrait){
				mVideoTitle.setVisibility(View.GONE);
				// A view can have only one parent, so the group is detached before addView, which
				// would otherwise throw.
				if(mPlayPauseView.getParent() != null){
					((ViewGroup)mPlayPauseView.getParent()).removeView(mPlayPauseView);
				}
				mPlayPauseBtn.setImageResource(R.drawable.btn_mc_pause_play_button);
				mPlayNextBtn.setVisibility(View.GONE);
				// Portrait fills and centers the group in the media container, with the large icon
				// and no next button.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mMediaContainer.addView(mPlayPauseView, lp);
			}else{
				mVideoTitle.setVisibility(View.VISIBLE);
				if(mPlayPauseView.getParent() != null){
					((ViewGroup)mPlayPauseView.getParent()).removeView(mPlayPauseView);
				}
				
				mPlayPauseBtn.setImageResource(R.drawable.btn_mc_pause_play_button_samll);
				mPlayNextBtn.setVisibility(View.VISIBLE);
				// Landscape appends the group to the full-screen bar, with the small icon, the
				// next button and a scrolling title.
				mFsPlayPauseLayout.addView(mPlayPauseView);
				marqueeTitleView();
			}
		}
	}
	
	
	private void marqueeTitleView(){
		if(mVideoLockTv != null){
			// Marquee scrolling only runs on a single-line TextView that is selected or focused,
			// hence the extra focus and selection calls.
			mVideoTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mVideoTitle.requestFocus();
			mVideoTitle.setSingleLine(true);
			mVideoTitle.setSelected(true);
			mVideoTitle.setFocusable(true);
			mVideoTitle.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity, so clicks from any other view do nothing here.
		if(v == mVideoResoluBtn){
			mPlayView.showVideoResoluView();
		}else if(v == mPlayNextBtn){
			mPlayView.playNext(1);
		}else if(v == mShowPlayListBtn){
			mPlayView.showPlayListView();
		}
	}
}
