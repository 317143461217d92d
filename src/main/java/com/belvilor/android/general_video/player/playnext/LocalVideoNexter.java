/*
 * Builds the next-video context for local playback. A fresh VideoContext takes the fragment's next
 * video. The tab is set to 3 and the source to 1 only when that video exists. Recommendations are
 * not offered here, and analyticRecommCard returns null.
 */
package com.belvilor.android.general_video.player.playnext;

import com.belvilor.android.general_video.ui.fragments.BasePlayFragment;

/**
 * 本地视频播放下一个
 * @ClassName: LocalVideoNexter
 */
public class LocalVideoNexter extends AbstractNexter{

	@Override
	public VideoContext analyticsNexter(BasePlayFragment f) {
		mVideoContext = new VideoContext();
		if(f != null){
			mVideoContext.video = f.getPlayNexter();
		}
		
		// A null fragment or a missing next video still returns a non-null context, with its video
		// left null.
		if(mVideoContext.video != null){
			mVideoContext.showTab = 3;
			mVideoContext.videoSource = 1;
		}
		return mVideoContext;
	}

	@Override
	public VideoContext analyticRecommCard(BasePlayFragment f) {
		return null;
	}


}
