/*
 * Plays one video at a time inside the play screen and keeps its view, history and analytics in
 * step with playback. play() takes a new video, resets the loop and slow toggles and starts the
 * pre-roll ad. startPlay() resets the view, records history and may fetch a preview ad before
 * insertPlay() picks local segments or online parsing. Parsing runs on a single worker thread and
 * posts back to mHandler, which hands the URLs to the video view, while the media player callbacks
 * handle loading, errors, looping and moving on. Pause and position counters are shared by pause,
 * resume, the network receiver and playEnd(), which turns them into watch time; onAttach and
 * setPlayHelper must run before play.
 */
package com.belvilor.android.general_video.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoResolu.Resolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.PlayAdContent;
import com.belvilor.android.general_video.forcerecomm.ForceRecommChecker;
import com.belvilor.android.general_video.keeper.HistoryKeeper;
import com.belvilor.android.general_video.player.mc.VideoController;
import com.belvilor.android.general_video.player.mc.VideoController.Type;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.extendviews.ExtendVideoView;
import com.belvilor.android.general_video.ui.extendviews.VideoDescActionBar;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayFragment extends BaseFragment implements OnPreparedListener,
		OnCompletionListener, OnClickListener, OnErrorListener, OnBufferingUpdateListener, OnInfoListener{

	/**
	 * Both screen-on and screen-off reach one ScreenReceiver, because the static block adds the
	 * second action to this filter.
	 */
	private static final IntentFilter SCREEN_FILTER = new IntentFilter(
			Intent.ACTION_SCREEN_ON);
	/**
	 * Message codes for mHandler; each case below reads only the fields its sender fills in.
	 */
	private static final int PLAY_ERROR = 100;
	private static final int PLAY_BUFFER = 101;
	private static final int SCREEN_TO_SENSOR = 103;
	private static final int PLAY_WHAT_TIMEOUT = 104;
	private static final int PLAY_WHAT_UPDATE = 106;
	static {
		SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
	}

	private PlayActivity mActivity;
	private ExtendVideoView mVideoView;
	private VideoController mVideoController;
	private VideoResolu mVideoResolu;
	private Player mPlayer;
	private VideoUrlParser parser;
	private ExecutorService executorService;
	private Video mCurVideo;
	private VideoDescActionBar mVideoDescActionBar;
	private RelativeLayout mVideoviewRl;

	private long mStopDuration;
	private long mPauseTime;
	private long mPlayStartTime;
	private boolean isStop;
	private boolean isCompletion;
	private boolean isLocked;
	private ScreenReceiver mScreenReceiver;
	private NetworkChangeReceiver mNetworkChangeReceiver;
	private ImageButton mScreenIb;
	private ImageButton mBackIv;
	private TextView mPlayActionLoopTv;
	private ImageButton mVideoLockTv;
	private TextView mPlayActionSlowTv;
	private TextView mVideoViewBg;

	private ImageView mLoadingPb;
	private TextView mLoadRateView;
	public Animation mLoadingAnim;

	private AlertDialog mPlayErrorDialog;
	private AlertDialog mNetworkChangeDialog;
	private PlayPreviewAd mPreviewAd;
	private PlayPreAd mPreAd;
	private long mSlowPosition = 0;
	private long loadingTime;
	/**
	 * Created with no looper, so it runs on the thread that builds the fragment; the worker thread
	 * in syncParse reaches views only by posting here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// msg.obj holds a string resource id; the fake rate ticker stops so the error dialog
			// is not updated under it.
			case PLAY_ERROR:
				showErrorDialog((Integer) msg.obj);
				removeMessages(PLAY_WHAT_UPDATE);
				mLoadRateView.setText("");
				break;
			case PLAY_BUFFER:
				Analytics.getInstance().event("psls", "wid:" + mCurVideo.wid, "seq:"+mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag, "h:" + ( mVideoResolu.playUrl == null?"":CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));	
				Bundle bundle = msg.getData();
				ArrayList<String> urls = bundle.getStringArrayList("online_url");
				// playBuffer only sends this message with a non-empty list, so one URL plays as a
				// plain URI and two or more play as segments, stored in the offline directory when
				// FileHelper.downloadOfflineVideo reports true.
				if(urls.size()<2){
					mVideoView.setVideoURI(Uri.parse(urls.get(0)));
				}else{
					String dir = FileHelper.getRootDirectory();
					if(FileHelper.downloadOfflineVideo(mCurVideo.wid)){
						dir = FileHelper.getOfflineDir();
					}
					mVideoView.setVideoSegments(urls.toArray(new String[urls.size()]), dir);
				}
				break;
			case SCREEN_TO_SENSOR:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			// On a timeout, only a video that is still not playing moves on to the next source
			// URL.
			case PLAY_WHAT_TIMEOUT:
				if(!mVideoView.isPlaying()){
					downloadPlayNext();
				}
				break;
			// While loading, this reschedules itself every 1000 ms and shows a random rate from
			// 0k/s to 9k/s, since nextInt(10) gives 0 to 9; it stops once playback starts or the
			// activity finishes.
			case PLAY_WHAT_UPDATE:
				if(mVideoView.isPlaying() || mActivity.isFinishing()){
					removeMessages(PLAY_WHAT_UPDATE);
					break;
				}
				mLoadRateView.setText(new Random().nextInt(10) +"k/s");
				sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 1000);
				break;
			}
		}
	};
	private boolean enableLoop = false;
	private boolean enableSlow = false;
	private int mPlayMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a PlayActivity, or the cast throws ClassCastException.
		mActivity = (PlayActivity) activity;
	}

	/**
	 * Default height-to-width ratio of 9/16; it also sets the portrait box height and is the lower
	 * bound in getCurAspectRatio.
	 */
	private float mAspectRatio = 0.5625f;

	public float getAspectRatio() {
		return mAspectRatio;
	}
	public void setPlayHelper(Player player) {
		this.mPlayer = player;
	}
	public VideoResolu getVideoResolu(){
		return mVideoResolu;
	}
	public ExtendVideoView getVideoView(){
		return mVideoView;
	}
	public int getPlayMode(){
		return mPlayMode;
	}
	
	public Type getPlayType(){
		// Falls back to Type.PLAY before onCreateView has built the controller.
		return mVideoController == null? Type.PLAY:mVideoController.getType();
	}
	public PlayActivity getContext() {
		return mActivity;
	}
	public Player getPlayer(){
		return mPlayer;
	}
	public void seekToPos(long pos) {
		mVideoView.seekTo(pos);
	}
	
	public boolean isStoped() {
		return isStop;
	}

	public boolean isComplition(){
		return isCompletion;	
	}
	
	public boolean isLocked() {
		return isLocked;
	}

	public void switchPlayType(Type type){
		mVideoController.setType(type);
	}
	public void play(Video video){
		// A request that comes while the same wid is still playing only shows a toast; a different
		// video first flushes the running one's stats and history through playEnd.
		if(mVideoView.isPlaying() || mVideoView.isBuffering()){
			if(!isCompletion){//是否播放完成
				//正在播放同一个视频，直接提示
				if(mCurVideo != null && mCurVideo.wid.equals(video.wid)){
					CommonUtil.showToast(mActivity, "正在播放中...", Toast.LENGTH_SHORT);
					return;
				}
				playEnd();
			}
		}

		mCurVideo = video;
		// A fresh VideoResolu per video lets syncParse spot and drop parse results that belong to
		// an earlier video.
		mVideoResolu = new VideoResolu(mCurVideo.wid, Resolu.NORMAL);
		cleanPlayStatus();
		// the bar over the pre-roll is this video's already
		mVideoDescActionBar.setCurVideo(mCurVideo);
		// Only the pre-roll ad starts here; playback itself begins in startPlay, which this method
		// does not call.
		mPreAd.start(mPlayer.getPlayView());
		// The auto-rotate preference defaults to true; when it is on, the screen follows the
		// sensor while watching.
		if(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Unlike play(), this skips cleanPlayStatus, so a loop that is switched on stays on for the
	 * next pass.
	 */
	private void replay() {
		playEnd();
		startPlay();
	}
	
	public void playNext(){
		mActivity.playNext();
	}
	
	public void playPrevious(){
		mActivity.playPrevious();
	}
	public void stop(boolean finishing) {
		playEnd();
		isStop = true;
		if(mPreviewAd != null)
			mPreviewAd.stop(finishing);
		mPreAd.reset();
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null, null);
		mVideoController.stop();
		// lockScreen toggles, so calling it while locked unlocks and gives orientation back to the
		// sensor.
		if(isLocked){
			lockScreen();
		}
		mVideoLockTv.setVisibility(View.GONE);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When the fragment is not finishing, the controller is set to stay shown over the stopped
		// view.
		if(!finishing){
			mVideoController.setAlongShow(true);
		}
	}

	private void playEnd(){
		// The position has to be read before the counters are zeroed, because handleHistory below
		// saves it.
		mStopDuration = mVideoView.getCurrentPosition();
		// Watch time is wall time since onPrepared minus total pause: start 10000, now 70000,
		// paused 15000 gives 45000; a video that never started stays 0.
		mPlayStartTime = mPlayStartTime == 0 ? 0 : (System.currentTimeMillis() - mPlayStartTime - mPauseTime);
		if(mCurVideo != null){
			Topic topic = mCurVideo.getTopic();
			// A zero duration is reported as 1 in "sd".
			Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId, "tid:" + (topic == null ? "" : topic.cid), 
					"sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1), "refer:" + mPlayer.getRefer(), "ctag:" + mCurVideo.ctag, "wid:" + mCurVideo.wid, "dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ?"1":"0"));
			//添加到历史记录
			handleHistory();
		}
	
		// Zeroing these lets the next onPrepared see mPauseTime == 0 and start a new watch clock.
		mPauseTime = 0;
		mPlayStartTime = 0;
		mStopDuration = 0;	
	}
	
	/**
	 * Needs mActivity, so it runs only after onAttach; the single-thread pool runs URL parses one
	 * at a time in the order they were sent.
	 */
	private void initView(View view) {
		mLoadRateView = (TextView) view.findViewById(R.id.load_rate);
		mBackIv = (ImageButton) view.findViewById(R.id.title_left_back);
		mLoadingPb = (ImageView) view.findViewById(R.id.iv_loading);
		mVideoViewBg = (TextView) view.findViewById(R.id.tv_videoview_bg);
		mPlayActionLoopTv = (TextView) view.findViewById(R.id.tv_play_action_loop);
		mPlayActionSlowTv = (TextView) view.findViewById(R.id.tv_play_action_slow);
		mVideoLockTv = (ImageButton) view.findViewById(R.id.tv_video_lock);
		mScreenIb = (ImageButton) view.findViewById(R.id.mediacontroller_to_screen);
		mVideoviewRl = (RelativeLayout)view.findViewById(R.id.rl_videoview);
		mVideoView = (ExtendVideoView) view.findViewById(R.id.video_view);
		mPreAd = (PlayPreAd) view.findViewById(R.id.play_pre_ad);
		mLoadingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());
		RelativeLayout rightBar = (RelativeLayout) view.findViewById(R.id.rl_fragment_actionbar);
		mVideoDescActionBar = new VideoDescActionBar(mActivity);
		mVideoDescActionBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rightBar.addView(mVideoDescActionBar);
		initMediaController(view);
		parser = new VideoUrlParser();
		executorService = Executors.newFixedThreadPool(1);
	}
	/**
	 * The slow and loop buttons show only when the video allows them, and their text shows the
	 * current toggle state.
	 */
	private void initTipLayer(){
		mVideoController.setCurVideo(mCurVideo);
		if(mCurVideo.slow){
			mPlayActionSlowTv.setText(enableSlow?"取消慢放":"慢放");			
			mPlayActionSlowTv.setVisibility(View.VISIBLE);
		}else{
			mPlayActionSlowTv.setVisibility(View.GONE);
		}
		if(mCurVideo.loop){
			mPlayActionLoopTv.setText(enableLoop?"取消循环":"循环");
			mPlayActionLoopTv.setVisibility(View.VISIBLE);			
		}else{
			mPlayActionLoopTv.setVisibility(View.GONE);
		}
	}
	
	private void initMediaController(View view) {
		mVideoController = new VideoController(this, view);
		mVideoController.setType(Type.PLAY);
		// 1024*512 gives a 524288-byte buffer.
		mVideoView.setBufferSize(1024*512);
	}
	
	private void showLoading(boolean show){
		mLoadingPb.setVisibility(show?View.VISIBLE:View.GONE);
		mLoadRateView.setVisibility(show?View.VISIBLE:View.GONE);
		mVideoViewBg.setVisibility(show?View.VISIBLE:View.GONE);
		mVideoController.setPauseButtonVisibility(show ? View.INVISIBLE : View.VISIBLE);
		mVideoController.setNextPreIbVisibility(show ? View.INVISIBLE : View.VISIBLE);
		// The loop and slow buttons are brought back only for videos that support them, so other
		// videos never show them.
		if (mCurVideo != null && mCurVideo.loop) {
			mPlayActionLoopTv.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		if (mCurVideo != null && mCurVideo.slow) {
			mPlayActionSlowTv.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		// Removing the animation when hiding stops the spinner from running while it is out of
		// view.
		mLoadingPb.setAnimation(show ? mLoadingAnim : null);
	}
	/**
	 * Each start saves a new history entry marked for local or online watching, and moves the
	 * video's playlist, if it has one, to this wid.
	 */
	private void recordHistory() {
		mActivity.recordHistory();
		HisVideo hv = new HisVideo(mCurVideo);
		hv.localWatch = FileHelper.downloadVideo(mCurVideo.wid) ?1:0;
		HisVideoDao.getInstance().save(hv);
		if(!StringUtil.isNull(mCurVideo.playlist)){
			PlayList playlist = PlaylistDao.getInstance().getForEq(PlayList.class, "id", mCurVideo.playlist);
			if(playlist != null){
				playlist.lastVideoWid = mCurVideo.wid;
				PlaylistDao.getInstance().update(playlist);
			}
		}
	}
	
	/**
	 * Loop and slow reset only when a new video is chosen. switchPlaySlowAction calls startPlay
	 * directly, so its toggle and its restart point survive.
	 */
	private void cleanPlayStatus() {
		this.enableLoop = false;
		this.enableSlow = false;
		this.mSlowPosition = 0;
	}

	public void startPlay() {
		mPauseTime = 0;
		isStop = false;//重置状态
		showLoading(true);
		// Stops the previous source and clears its segments before a new one is set, so the two
		// never overlap.
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null, null);
		mVideoController.setAlongShow(false);
		LogUtil.d("------startPlay.wid " + mCurVideo.wid);
		// Each start gets a new sequence id that ties together all analytics events for this
		// attempt.
		mCurVideo.sequenceId = System.currentTimeMillis();
		initTipLayer();
		recordHistory();
		changeVerticalAspectRatio();
		isCompletion = false;
		mVideoDescActionBar.setCurVideo(mCurVideo);
		mVideoDescActionBar.setVideoDesc(false);
		// Only when playCheck returns true is a preview ad requested; otherwise playback goes
		// straight on.
		if(ForceRecommChecker.getInstance().playCheck(mActivity, mCurVideo)){
			//请求消息播放前广告
			Topic topic = mCurVideo.getTopic();
			ParamBuilder pb = new ParamBuilder();
			pb.append("wid", mCurVideo.wid);
			pb.append("cid", topic == null ? "":topic.cid);
			// The ad request carries wid and topic cid, against the host's ad endpoint formatted
			// with the current profile.
			ServiceManager.getNetworkService().get(
					WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.getInstance().getHost() + "v2_1/m/and/v/%s/ad.json", PrefsUtil.getProfile())),
					new RequestListener() {

						@Override
						public void onComplete(int status, String content) {
							PlayAdContent playContent = JsonUtil.fromJson(content, PlayAdContent.class);
							// A response with an ad URL hands control to PlayPreviewAd; a missing,
							// unparsable or URL-less response plays the video at once.
							if(playContent != null && !StringUtil.isNull(playContent.url)){
								mCurVideo.adUrl = playContent.url;
								mPreviewAd = new PlayPreviewAd(PlayFragment.this, mCurVideo);
								mPreviewAd.startAdPreview();
							}else{
								insertPlay();
							}
				}
			});	
		}else{
			insertPlay();
		}

	}
	
	/**
	 * 播放操作
	 */
	public void insertPlay() {
		//判断本地是否下载
		if(FileHelper.downloadVideo(mCurVideo.wid)){
			// When FileHelper.downloadVideo reports a stored copy, the local segments play and no
			// network is needed.
			startLocalPlay();
		}else{
			startDownloadPlay();
		}		
	}
	
	private void startLocalPlay() {
		// Segment files become absolute paths in the order getVideoSegments returns them; their
		// directory goes along as the segment base.
		String localPath = FileHelper.getVideoExistsDir(mCurVideo.wid);
		List<File> list = FileHelper.getVideoSegments(mCurVideo.wid, localPath);
		String[] localPaths = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			localPaths[i] = list.get(i).getAbsolutePath();
		}
		mVideoView.setVideoSegments(localPaths, localPath);
	}

	private void startDownloadPlay() {
		// The order of checks matters: no connection shows the error dialog, mobile data asks
		// first, and only Wi-Fi parses at once.
		if (!NetworkUtil.isConnected(mActivity)) {
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.net_error));
		} else if (NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(mActivity.getString(R.string.mobile_net_tip));
			builder.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					// Continuing on mobile data runs the same path as Wi-Fi.
					downloadPlay();
				}
			});
			builder.setPositiveButton(R.string.video_offline, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Choosing offline saves the video for later, marks the activity and stops
					// playback completely.
					OfflineVideo oVideo = new OfflineVideo(mCurVideo);
					OfflineVideoDao.getInstance().save(oVideo);
					mActivity.mHasOfflinePlay = true;
					mPlayer.stopPlayVideo(true);
					CommonUtil.showToast(mActivity, "稍后为您离线", Toast.LENGTH_SHORT);		
					Analytics.getInstance().event("pmo", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
				}
			});
			builder.show();
		} else {
			downloadPlay();
		}
	}

	private void downloadPlay() {
		if(NetworkUtil.isConnected(mActivity)){
			// The fake rate ticker starts after 500 ms, and only when a connection exists.
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 500);
		}
		syncParse(false);
	}

	/**
	 * Picks the first URL after the current index: with index 0 and three URLs it moves to index 1
	 * and parses by type; past the last URL nothing happens.
	 */
	private void downloadPlayNext() {
		if(!CommonUtil.isEmpty(mCurVideo.getUrls())){
			for(int i=0;i<mCurVideo.getUrls().size();i++){
				if(i > mVideoResolu.index){
					mVideoResolu.index = i;
					mVideoResolu.playUrl = (PlayUrl) mCurVideo.getUrls().get(i);
					syncParse(true);
					break;
				}
			}
		}
	}
	private void syncParse(final boolean byType) {
		// The video and resolution are captured now, so the worker parses the ones that were
		// current when it was asked.
		final Video video = mCurVideo;
		final VideoResolu resolu = mVideoResolu;
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if (byType) {
					parser.parseByType(video, resolu, true);
				}else{
					parser.parse(video, resolu, true);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Identity check: if play() has since replaced mVideoResolu, this older
						// result is dropped rather than played.
						if (resolu == mVideoResolu) {
							playBuffer();
						}
					}
				});
			}
		});
	}

	private void playBuffer() {
		// No URLs after parsing shows the unknown-error dialog.
		if (CommonUtil.isEmpty(mVideoResolu.urls)) {
			mHandler.sendMessage(mHandler
					.obtainMessage(PLAY_ERROR, R.string.VideoView_error_text_unknown));
		}else{
			LogUtil.d("------online url: " + TextUtils.join(";", mVideoResolu.urls));
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The cast requires urls to be an ArrayList at runtime, or it throws
			// ClassCastException.
			bundle.putStringArrayList("online_url", (ArrayList<String>) mVideoResolu.urls);
			message.setData(bundle);
			message.what=PLAY_BUFFER;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Screen and connectivity receivers stay registered from onCreateView until onDestroyView.
	 */
	private void registReceivers() {
		mScreenReceiver = new ScreenReceiver();
		mActivity.registerReceiver(mScreenReceiver, SCREEN_FILTER);
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(mNetworkChangeReceiver, filter);
	}

	/**
	 * The null checks let this run even if registration never happened.
	 */
	private void unRegistReceivers() {
		if (mScreenReceiver != null) {
			mActivity.unregisterReceiver(mScreenReceiver);
		}
		if (mNetworkChangeReceiver != null) {
			mActivity.unregisterReceiver(mNetworkChangeReceiver);
		}
	}

	
	private void registListener() {
		mBackIv.setOnClickListener(this);
		mScreenIb.setOnClickListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoLockTv.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mPlayActionLoopTv.setOnClickListener(this);
		mPlayActionSlowTv.setOnClickListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Order matters: views must exist before listeners and receivers are attached to them.
		View view = inflater.inflate(R.layout.layer_play_fragment, null);
		initView(view);
		registListener();
		registReceivers();
		return view;
	}

	@Override
	public void onFragmentResume() {
		// mPreviewAd exists only once an ad response has carried a URL.
		if(mPreviewAd != null)
			mPreviewAd.resume();
		mPreAd.resumeCountdown();
		// Resumes only when the screen is on and a non-zero position was saved. mPauseTime changes
		// here from the shifted pause timestamp to the total pause length that playEnd subtracts.
		if (mScreenReceiver.screenOn && !mVideoView.isPlaying()
				&& mStopDuration != 0) {
			mPauseTime = System.currentTimeMillis() - mPauseTime;
			mVideoView.start();
			mVideoView.seekTo(mStopDuration);
		}
	}

	@Override
	public void onFragmentPause() {
		if(mPreviewAd != null)
			mPreviewAd.pause();
		mPreAd.pauseCountdown();
		// With no pause so far, pausing at 100000 stores 100000; resuming at 130000 gives 30000,
		// and a second pause from 200000 to 210000 gives 170000 then 40000.
		mPauseTime = System.currentTimeMillis() - mPauseTime;
		// The saved position is what onFragmentResume seeks back to.
		mStopDuration = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegistReceivers();
		// shutdown lets a parse already sent finish but refuses new work, so a syncParse after
		// this would be rejected.
		executorService.shutdown();
	}
	
	private float getCurAspectRatio() {
			// Returns 0 when videoSize is missing or has no "*", and callers then use
			// mAspectRatio.
			float ratio = 0f;
			if(mCurVideo != null && !TextUtils.isEmpty(mCurVideo.videoSize)){
				String[] wh = mCurVideo.videoSize.split("\\*");
				if(wh != null && wh.length > 1){
					float width = Float.parseFloat(wh[0]);
					float height = Float.parseFloat(wh[1]);
					// Height over width, clamped to 0.5625..1: "1280*720" gives 0.5625, "640*400"
					// gives 0.625, "720*1280" gives 1.78 and is cut to 1; a non-numeric part
					// throws NumberFormatException.
					ratio = height / width;
					//限制最大高宽比例
					if(ratio > 1){
						ratio = 1;
					}else if(ratio < 0.5625){
						ratio = 0.5625f;
					}
				}
			}
			return ratio;
	}
	
	private void changeVerticalAspectRatio() {
		// In listen mode only a title-bar-high strip is kept and the video size is left alone.
		if(mVideoController.getType() == Type.LISTEN){
			int titleBarHeight = (int) mActivity.getResources().getDimension(R.dimen.mode_title_bar_height);
	        mActivity.initPlayArea(titleBarHeight);
	        mPlayer.getPlayController().getLayoutParams().height = titleBarHeight;
			return;
		}
		float ratio = getCurAspectRatio();
		if(ratio == 0){
			ratio = mAspectRatio;
		}
		if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ){
			mActivity.initPlayArea(0);
			// Portrait box height is 0.5625 of screen width, and width is height / ratio: 1080
			// wide gives height 607, and ratio 0.5625 gives width 1079.
			mVideoView.getLayoutParams().height = (int) (mAspectRatio * ScreenUtil.getScreenWidth(mActivity));
            mVideoView.getLayoutParams().width = (int) (mVideoView.getLayoutParams().height / ratio);
			mVideoviewRl.getLayoutParams().width = mVideoView.getLayoutParams().width;
			mPlayer.getPlayController().getLayoutParams().width = ScreenUtil.getScreenWidth(mActivity);
			mPlayer.getPlayController().getLayoutParams().height = mVideoView.getLayoutParams().height;
		}else if(mPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mActivity.initPlayArea(0);
			mVideoView.getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			// In landscape, height is ScreenUtil's width value and width is that divided by ratio;
			// a width of -1 is MATCH_PARENT.
			mVideoView.getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(mActivity)/ratio);
			mVideoviewRl.getLayoutParams().width = mVideoView.getLayoutParams().width;
			mPlayer.getPlayController().getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			mPlayer.getPlayController().getLayoutParams().width = -1;
		}
	}

	public void switchPlayMode(int mode,boolean modeChange) {
		int oldMode = mPlayMode;
		mPlayMode = mode;
		// The action bar's current video is reset before the view is resized for the new mode.
		mVideoDescActionBar.resetCurVideo();
		mActivity.setRequestedOrientation(mode);
		changeVerticalAspectRatio();
		if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mScreenIb.setImageLevel(0);
			mVideoController.hide();
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mScreenIb.setImageLevel(1);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Landscape brings the controller back only after playback has completed.
			if(isCompletion){
				mVideoController.show();
			}
		}
		// After forcing the orientation, it goes back to following the sensor when modeChange is
		// true.
		if(modeChange){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// The controller and player hear only about real changes, so a repeated mode does not
		// rebuild them.
		if(mode != oldMode){
			mVideoController.switchPlayMode(mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPlayer.changePlayMode(mode);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is ignored in listen mode.
		if(getPlayType() == Type.LISTEN){			
			return;
		}
		// When the sensor is in charge or auto-rotate is off, the mode follows the real display
		// shape; otherwise the forced orientation is returned to the sensor after 5000 ms.
		if(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR
				|| !PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)){
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();  
	        if(dm.widthPixels>dm.heightPixels){  
	        	switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
	        	// Analytics code 0 means landscape and 1 means portrait, the same as in onClick.
	        	analyticsScreenSwitch(0);
	        }else{  
	        	switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
	        	analyticsScreenSwitch(1);
	        }  
	        super.onConfigurationChanged(newConfig);
		}else{	
			mHandler.sendEmptyMessageDelayed(SCREEN_TO_SENSOR, 5000);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mScreenIb) {
			if (mPlayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,false);
				analyticsScreenSwitch(0);
			} else {
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,false);
				analyticsScreenSwitch(1);
			}
		}
		//播放窗回退
		if (v == mBackIv) {
			// Back in landscape only returns to portrait; back in portrait stops playback
			// completely.
			if(getPlayMode()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,false);
			}else {
				mPlayer.stopPlayVideo(true);//停止播放视频
			}
		} else if (v == mVideoLockTv) {
			lockScreen();
		} else if (v == mPlayActionLoopTv) {
			switchPlayLoopAction();
		} else if (v == mPlayActionSlowTv) {
			switchPlaySlowAction();
		}
	}

	private void analyticsScreenSwitch(int mode) {
		if(mCurVideo != null){
			Analytics.getInstance().event("pss", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "mode:" + mode);	
		}
	}
	
	private void switchPlayLoopAction() {
		// The toggle takes effect at the next completion, where onCompletion replays instead of
		// advancing.
		if(mCurVideo.loop){			
			enableLoop = !enableLoop;
			initTipLayer();
			Analytics.getInstance().event("pal", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag);
		}
	}

	private void switchPlaySlowAction() {
		// The position is saved, then playback is rebuilt through startPlay without
		// cleanPlayStatus; onPrepared applies 0.5x or 1.0x speed and seeks back to mSlowPosition.
		if(mCurVideo.slow){			
			enableSlow = !enableSlow;
			mSlowPosition = mVideoView.getCurrentPosition();
			mPlayer.stopPlayVideo(false);
			startPlay();
			Analytics.getInstance().event("pas", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag);	
		}
	}

	/**
	 * 添加到历史
	 */
	public void handleHistory() {
		// Only an existing history entry is updated; startPlay's recordHistory makes one for each
		// started video.
		HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", mCurVideo.wid);
		if(hv != null){
			if(FileHelper.downloadVideo(mCurVideo.wid)){
				// The longest watch is kept in whole seconds and only for stored copies: 95500 ms
				// becomes 95 and replaces a lower value.
				if((mStopDuration / 1000) > hv.maxWatchDuration){
					hv.maxWatchDuration = mStopDuration/1000;
				}
			}
			// A finished video stores -1 in place of a resume position.
			if(isComplition()){
				hv.msec = -1;
			}else{
				hv.msec = mStopDuration;
			}
			new HistoryKeeper().saveVideoHistory(hv);
		}
	}

	private void lockScreen(){
		// Locking holds landscape from the sensor, hides the controller and cancels a pending
		// SCREEN_TO_SENSOR that would undo that.
		if(!isLocked){
			isLocked = true;
			mVideoLockTv.setImageResource(R.drawable.btn_player_locked);
			mVideoController.hide();
			mVideoLockTv.setVisibility(View.VISIBLE);
			mHandler.removeMessages(SCREEN_TO_SENSOR);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			isLocked = false;
			mVideoLockTv.setImageResource(R.drawable.btn_player_unlock);
			mVideoController.show();
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// With auto-rotate off, the orientation is pinned to the current play mode whichever way
		// the toggle went.
		if(!PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)){
			mActivity.setRequestedOrientation(mPlayMode);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With loop on, replay flushes stats and starts again; otherwise the view is marked
		// complete and the next video is asked for.
		if(enableLoop){		
			replay();
		}else{
			isCompletion = true;			
			mPlayer.stopPlayVideo(false);//播放完
			mVideoController.setProgress(1000);
			mVideoController.hideOtherView();
			mVideoViewBg.setVisibility(View.VISIBLE);
			playNext();
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Speed is set on every prepare, so a slow toggle lasts across the restart it triggers.
		mp.setPlaybackSpeed(enableSlow ? 0.5f : 1.0f);
		mHandler.removeMessages(PLAY_WHAT_UPDATE);
		//重新播放时，清除错误弹窗
		if(mPlayErrorDialog != null && mPlayErrorDialog.isShowing()){
			mPlayErrorDialog.dismiss();
		}
		//慢放操作，需要重定位
		if(mSlowPosition > 0){
			mVideoView.seekTo(mSlowPosition);
			mSlowPosition = 0;
		}
		// mPauseTime is 0 only after startPlay or playEnd, so a resume that re-prepares does not
		// reset the watch clock or log another start.
		if(mPauseTime == 0){
			mPlayStartTime = System.currentTimeMillis();
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("stp", "wid:" + mCurVideo.wid, "tid:" + (topic == null ? "" : topic.cid), 
					"refer:" + mPlayer.getRefer(), "dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ?"1":"0"), "h:" + ( mVideoResolu.playUrl == null?"":CommonUtil.getUrlHost(mVideoResolu.playUrl.url)),
					"ft:" + mVideoResolu.resoluType, "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer progress replaces the fake rate text with a real percentage.
		mLoadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Buffering start is timed so the end case can report the wait in "tm"; playback is
			// paused while loading is shown.
			loadingTime = System.currentTimeMillis();
			showLoading(true);
			mLoadRateView.setText("");
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			showLoading(false);
			mLoadRateView.setText("");
			Analytics.getInstance().event("pli", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId, "wid:" + mCurVideo.wid, "tm:" + (System.currentTimeMillis() - loadingTime), 
					"h:" + ( mVideoResolu.playUrl == null?"":CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));	
			break;
		}
		// Returning true marks every info event as handled here.
		return true;
	}
	
	/**
	 * The dialog is built once. Later calls reshow it with their message, and never while the
	 * activity is finishing.
	 */
	private void showErrorDialog(int message) {
		// On reuse only the text changes; the button handlers below use mCurVideo and mVideoResolu
		// as they are when clicked.
		if(mPlayErrorDialog != null){
			mPlayErrorDialog.setMessage(mActivity.getString(message));
			if(!mPlayErrorDialog.isShowing() && !mActivity.isFinishing() ){
				mPlayErrorDialog.show();	
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(message);
			builder.setPositiveButton("重新播放", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Replay runs startPlay again with the same resolution object, so the source
					// URL is parsed afresh.
					startPlay();
					Analytics.getInstance().event("per", "wid:" + mCurVideo.wid, "ru:" + mVideoResolu.resolu.toString(), "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
				}
			});
			builder.setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					mActivity.mHasOfflinePlay = true;
					mPlayer.stopPlayVideo(true);
					Analytics.getInstance().event("pes", "wid:" + mCurVideo.wid, "ru:" + mVideoResolu.resolu.toString(), "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
				}
			});
			builder.setNeutralButton(R.string.video_offline, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					OfflineVideo oVideo = new OfflineVideo(mCurVideo);
					OfflineVideoDao.getInstance().save(oVideo);
					// Unlike the mobile-data prompt, this offline choice also starts the download
					// at once.
					DownloadHelper.getInstance().download(oVideo);
					mActivity.mHasOfflinePlay = true;
					mPlayer.stopPlayVideo(true);
					CommonUtil.showToast(mActivity, "稍后为您离线", Toast.LENGTH_SHORT);
					Analytics.getInstance().event("peo", "wid:" + mCurVideo.wid, "ru:" + mVideoResolu.resolu.toString(), "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
				}
			});
			if(!mActivity.isFinishing()){
				mPlayErrorDialog = builder.show();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Every failure is logged with its what/extra codes before any recovery.
		Analytics.getInstance().event("pvf", "what:"+what, "extra:" + extra, "ft:" + mVideoResolu.resoluType, "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag,
				"seq:" + mCurVideo.sequenceId);
		//本地文件播放出错，改为在线播放并删除本地文件
		if(FileHelper.downloadVideo(mCurVideo.wid)){
			// A failing stored copy switches to online play, and the stored files are then deleted
			// and their record reset so the video is not treated as stored again.
			startDownloadPlay();
			if(FileHelper.downloadRealDownVideo(mCurVideo.wid)){
				//修改下载状态
				KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mCurVideo.wid);
				if(kv != null){
					kv.keepDownload = 2;
					kv.downloadStatus = 0;
					KeepVideoDao.getInstance().update(kv);
				}
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getRealDownloadsDir());
			}else{
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getOfflineDir());
				OfflineVideo ov = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", mCurVideo.wid);
				if(ov != null){
					ov.downloadStatus = 0;
					OfflineVideoDao.getInstance().update(ov);
				}
			}
		}else{
			// Online failures try the next URL while any are left: index 1 of 3 URLs passes, since
			// 2 < 3; otherwise the error dialog is shown.
			if(NetworkUtil.isConnected(mActivity) 
					&& mVideoResolu.playUrl != null 
					&& mVideoResolu.index + 1 < mCurVideo.getUrls().size()){
				downloadPlayNext();
			}else{
				mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.VideoView_error_text_unknown));
			}
		}
		return true;
	}

	/**
	 * 监听网络切换广播
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a visible, online, currently playing video that has lost Wi-Fi but is still
			// connected is paused and the user asked.
			if(mScreenReceiver.screenOn && !NetworkUtil.isWifiAvailable()
					&& mVideoView.isPlaying() && NetworkUtil.isConnected(context)
					&& !FileHelper.downloadVideo(mCurVideo.wid)){
				// Same pause bookkeeping as onFragmentPause, so playEnd subtracts this pause from
				// watch time.
				mPauseTime = System.currentTimeMillis() - mPauseTime;
				mStopDuration = mVideoView.getCurrentPosition();
				mVideoView.pause();
				if(mNetworkChangeDialog != null){
					if(!mNetworkChangeDialog.isShowing() && !mActivity.isFinishing()){
						mNetworkChangeDialog.show();	
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(mActivity.getString(R.string.mobile_net_tip));
					// Not cancelable, so the user must either continue or stop.
					builder.setCancelable(false);
					builder.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Continuing turns the stored timestamp back into a pause length and
							// resumes from the saved position.
							mPauseTime = System.currentTimeMillis() - mPauseTime;
							mVideoView.start();
							mVideoView.seekTo(mStopDuration);
						}
					});
					builder.setPositiveButton("停止播放", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mPlayer.stopPlayVideo(true);
						}
					});
					if(!mActivity.isFinishing()){
						mNetworkChangeDialog = builder.show();
					}
				}
			}
		}
	}

	/**
	 * 监听锁屏广播
	 */
	private class ScreenReceiver extends BroadcastReceiver {
		/**
		 * Starts true; onFragmentResume and the network receiver read it before resuming or
		 * prompting.
		 */
		private boolean screenOn = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off unlocks any lock, pauses and drops to portrait, so the user comes back to
			// the normal layout.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				if(isLocked){
					lockScreen();
				}
				mVideoView.pause();
				switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,false);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
			}
		}
	}

}
