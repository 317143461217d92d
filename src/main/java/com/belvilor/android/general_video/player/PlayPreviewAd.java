/*
 * Plays a preview ad over the main video on a SurfaceView overlay placed on the activity's content
 * root. startAdPreview hides the main video view and waits for the surface; surfaceCreated then
 * starts an asynchronous MediaPlayer. Playback begins only after both onPrepared and a valid
 * onVideoSizeChanged have arrived, and completion or error removes the overlay and calls
 * insertPlay. A package-added receiver is registered once; after an install it calls
 * launchRecommApp when checkInstalled succeeds, and tapping the overlay while the ad plays calls
 * playSkipAd.
 */
package com.belvilor.android.general_video.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.ForceGeneralApkTask;
import com.belvilor.android.general_video.forcerecomm.ForceRecommChecker;

public class PlayPreviewAd implements SurfaceHolder.Callback,
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder holder;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Together these two flags gate the start of playback; doCleanUp clears both before each new
	 * player.
	 */
	private boolean mIsVideoSizeKnown;
	private boolean mIsVideoReadyToBePlayed;
	private SurfaceView mPreview;
	private PlayFragment mPlay;
	private RelativeLayout mAdController;
	private AppInstallReceiver mAppInstallReceiver;
	private ViewGroup mContentView;
	private Video mVideo;
	
	private ImageView mLoadingPb;
	
	/**
	 * True from startAdPreview until stop; pause leaves it set so resume can restart the ad.
	 */
	public boolean isPlaying;

	public PlayPreviewAd(PlayFragment play,Video video) {
		mPlay = play;
		this.mVideo = video;
		mContentView = (ViewGroup) mPlay.getContext().getWindow().findViewById(android.R.id.content);
		mAdController = (RelativeLayout)LayoutInflater.from(mPlay.getContext()).inflate(R.layout.include_ad_preview, null);
		mVideoWidth = ScreenUtil.getScreenWidth(mPlay.getContext());
		// Overlay height is the screen width times the fragment's aspect ratio, truncated: a width
		// of 1080 at 0.5625 gives 607.
		mVideoHeight = (int) (ScreenUtil.getScreenWidth(mPlay.getContext()) * mPlay.getAspectRatio());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
		// Added last to the content root, so the overlay draws over the views added before it.
		mContentView.addView(mAdController, layoutParams);
		mPreview = (SurfaceView)mAdController.findViewById(R.id.surface_ad);
		mLoadingPb = (ImageView)mAdController.findViewById(R.id.iv_ad_preview_loading);

		mAdController.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					ForceRecommChecker.getInstance().playSkipAd(mPlay.getContext(), mPlay.getContext().getCurVideo());
				}
			}
		});
	}

	public void startAdPreview() {
		// Playback does not start here; it waits for surfaceCreated on this holder.
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		isPlaying = true;
		showLoading(true);
		mPlay.getVideoView().setVisibility(View.GONE);
		mPlay.switchPlayMode(1, false);
		// The null check keeps resume from registering a second receiver on the same instance.
		if (mAppInstallReceiver == null) {
			mAppInstallReceiver = new AppInstallReceiver();
			IntentFilter filter= new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
			mPlay.getContext().registerReceiver(mAppInstallReceiver, filter);
		}
	}
	
	private void stopAdPreview() {
		// Passing false keeps the install receiver registered after the ad ends.
		stop(false);
		mPlay.insertPlay();
	}

	public void stop(boolean isFinish) {
		isPlaying = false;
		releaseMediaPlayer();
		mContentView.removeView(mAdController);
		mPlay.getVideoView().setVisibility(View.VISIBLE);
		// Only a finishing stop unregisters the receiver, and the call is skipped if no receiver
		// was ever registered.
		if (isFinish && mAppInstallReceiver != null) {
			mPlay.getContext().unregisterReceiver(mAppInstallReceiver);
		}
	}
	
	public void pause() {
		if (isPlaying) {
			// Releasing the player here means resume must rebuild it through startAdPreview.
			releaseMediaPlayer();
		}
	}
	
	public void resume() {
		if (isPlaying) {
			startAdPreview();
		}
	}

	private void playVideo() {
		// Flags are cleared before the new player is created, so readiness left over from an
		// earlier player cannot start this one.
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(mVideo.adUrl);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
		} catch (Exception e) {
			LogUtil.e(e);
			stopAdPreview();
		}
	}

	private void startVideoPlayback() {
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		showLoading(false);
	}

	private void releaseMediaPlayer() {
		doCleanUp();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reports the playback position in milliseconds from getCurrentPosition before tearing
		// down.
		Analytics.getInstance().event("sta", "seq:"+mVideo.sequenceId, "sd:"+mp.getCurrentPosition(),"refer:"+mPlay.getPlayer().getRefer(), "ctag:"+mVideo.ctag, "wid:"+mVideo.wid);
		stopAdPreview();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Analytics.getInstance().event("stpa", "wid:"+mVideo.wid,"refer:"+mPlay.getPlayer().getRefer(),"url:"+mVideo.adUrl,  "seq:"+mVideo.sequenceId,"ctag:"+mVideo.ctag);
		mIsVideoReadyToBePlayed = true;
		// Whichever of onPrepared and onVideoSizeChanged arrives second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension is ignored, so the gate stays closed until a real size is reported.
		if (width == 0 || height == 0) {
			LogUtil.d("invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopAdPreview();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * Show or hide loading progress bar
	 * 
	 * @param show
	 */
	private void showLoading(boolean show) {
		mLoadingPb.setVisibility(show ? View.VISIBLE : View.GONE);
		// The loading animation is shared from the fragment and detached when the indicator is
		// hidden.
		mLoadingPb.setAnimation(show? mPlay.mLoadingAnim : null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playVideo();
	}
	
	/**
	 * Ad installation complete callback
	 *
	 */
	private class AppInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for any added package; checkInstalled decides whether the launch happens.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            	if (ForceGeneralApkTask.checkInstalled(mPlay.getContext())) {
            		ForceRecommChecker.getInstance().launchRecommApp(mPlay.getContext(), mPlay.getContext().getCurVideo());
            	}
            }
        }
    }
	
}
