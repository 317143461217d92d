/*
 * A row of the full-screen playlist that shows a video title and a playing marker. Each
 * constructor inflates the same layout and looks up the two views. Only the refer constructor
 * receives the VideoAdapter, and setCardContent asks that adapter for the video now playing. When
 * the row's video equals it, the marker shows and the title turns blue; otherwise the marker is
 * hidden and the title is white.
 */
package com.belvilor.android.general_video.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.VideoAdapter;

public class CardFullScreenPlayListView extends AbstractCard<Video> {
	private ImageView mPlayingFlag;
	private TextView mVideoTitle;
	private VideoAdapter mVideoAdapter;

	public CardFullScreenPlayListView(Context context, String refer,VideoAdapter mAdapter) {
		super(context, refer);
		inflate(getContext(), R.layout.list_item_full_screen_playlist_view, this);
		mPlayingFlag = (ImageView) findViewById(R.id.img_play_point);
		mVideoTitle = (TextView) findViewById(R.id.tv_video_title);
		this.mVideoAdapter = mAdapter;
	}

	/**
	 * This constructor and the next leave mVideoAdapter unset, while setCardContent reads it for
	 * every non-null video.
	 */
	public CardFullScreenPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.list_item_full_screen_playlist_view, this);
		mPlayingFlag = (ImageView) findViewById(R.id.img_play_point);
		mVideoTitle = (TextView) findViewById(R.id.tv_video_title);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardFullScreenPlayListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.list_item_full_screen_playlist_view, this);
		mPlayingFlag = (ImageView) findViewById(R.id.img_play_point);
		mVideoTitle = (TextView) findViewById(R.id.tv_video_title);
	}

	@Override
	public void setCardContent(Video video,int position,ViewGroup parent) {
	    if(video != null) {
	        // The default look is applied first on every bind, so a row that was highlighted loses
	        // it when bound to another video. INVISIBLE keeps the marker's space, so the title
	        // does not shift when the marker appears.
	        mPlayingFlag.setVisibility(View.INVISIBLE);
	        mVideoTitle.setTextColor(getResources().getColor(R.color.white));
	        // The null check stops equals from being called on a missing play video. When nothing
	        // is playing, no row is highlighted.
	        if(mVideoAdapter.getPlayVideo() != null && mVideoAdapter.getPlayVideo().equals(video)) {
	            mPlayingFlag.setVisibility(View.VISIBLE);
	            mVideoTitle.setTextColor(getResources().getColor(R.color.blue_normal));
	        }
	        mVideoTitle.setText(video.title);
	    }
	}
}
