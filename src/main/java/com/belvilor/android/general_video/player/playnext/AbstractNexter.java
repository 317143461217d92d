package com.belvilor.android.general_video.player.playnext;

import com.belvilor.android.general_video.ui.fragments.BasePlayFragment;

/**
 * Base for strategies that build a VideoContext from a play fragment, either for the next video or
 * for recommendations.
 */
public abstract class AbstractNexter {
	protected VideoContext mVideoContext;
	/**
	 * 分析播放下一个视频
	 */
	public abstract VideoContext analyticsNexter(BasePlayFragment f);

	/**
	 * 分析推荐内容
	 */
	public abstract VideoContext analyticRecommCard(BasePlayFragment f);
	
}
