/*
 * Builds a title bar over a full-size VideoView with a MediaController, all in code, from the
 * three extras that invoke writes. The completion listener uses the loop flag read once at create
 * time to choose between restarting and closing. Playback begins as soon as the file URI is set;
 * onPause pauses it, and this class has no matching resume.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

import java.io.File;

/**
 * 本地视频播放: plays a file on the device (an upload not yet on the server) under its title.
 * With loop the file starts over when it ends, otherwise the page closes.
 */
public class NativePlayerActivity extends BaseActivity {

	private VideoView mVideoView;

	/**
	 * The path is a plain file-system path; onCreate turns it into a file URI.
	 */
	public static void invoke(Context context, String title, String path, boolean loop) {
		Intent intent = new Intent(context, NativePlayerActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("path", path);
		intent.putExtra("loop", loop);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText(getIntent().getStringExtra("title"));
		layout.addView(mTitleBar);
		mVideoView = new VideoView(this);
		mVideoView.setMediaController(new MediaController(this));
		layout.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// Read once and kept final so the completion listener can capture it.
		final boolean loop = getIntent().getBooleanExtra("loop", false);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (loop) {
					// Calling start after completion plays the same file again from its beginning.
					mVideoView.start();
				} else {
					finish();
				}
			}
		});
		mVideoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("path"))));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops the sound while the page is hidden.
		mVideoView.pause();
	}

	@Override
	public String getRefer() {
		return "pnative_play";
	}
}
