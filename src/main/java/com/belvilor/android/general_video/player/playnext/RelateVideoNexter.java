/*
 * Builds contexts from the related-video fragment: either its next video or its recommended cards,
 * both with tab 1. Each call replaces mVideoContext. A null fragment yields an empty context
 * rather than null.
 */
package com.belvilor.android.general_video.player.playnext;

import com.belvilor.android.general_video.ui.fragments.BasePlayFragment;

/**
 * 相关播放下一个
 * @ClassName: RelateVideoNexter
 */
public class RelateVideoNexter extends AbstractNexter{
	@Override
	public VideoContext analyticsNexter(BasePlayFragment f) {
		mVideoContext = new VideoContext();
		if(f != null){
			mVideoContext.video = f.getPlayNexter();
			mVideoContext.showTab = 1;	
		}
		return mVideoContext;
	}

	@Override
	public VideoContext analyticRecommCard(BasePlayFragment f) {
		mVideoContext = new VideoContext();
		if(f != null){
			mVideoContext.cardList = f.getRecommVideos();
			mVideoContext.showTab = 1;	
		}
		return mVideoContext;
	}


}
