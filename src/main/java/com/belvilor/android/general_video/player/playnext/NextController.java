/*
 * Chooses where the next video and the recommendations come from, based on the network type. On
 * mobile or Wi-Fi it asks RelateVideoNexter, using the related-video fragment. Otherwise it asks
 * LocalVideoNexter, using the local-video fragment. The fragment is looked up in the activity's
 * fragment manager on every call, and a fragment that isn't there reaches the nexter as null.
 */
package com.belvilor.android.general_video.player.playnext;

import android.net.ConnectivityManager;

import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.fragments.BasePlayFragment;

public class NextController {
	private AbstractNexter localNexter;
	private AbstractNexter relateVideoNexter;
	private PlayActivity mActivity;
	
	public NextController(PlayActivity activity){
		localNexter = new LocalVideoNexter();
		relateVideoNexter = new RelateVideoNexter();
		mActivity = activity;
	}
	
	/**
	 * 获取下一个视频内容
	 */
	public VideoContext getNextVideo() {
		VideoContext map = null;
		BasePlayFragment f = null;
		switch (NetworkUtil.getNetType()) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_WIFI:
			f = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
			map = relateVideoNexter.analyticsNexter(f);
			break;
		default:
			f = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_local_video);
			map = localNexter.analyticsNexter(f);
			break;
		}
		return map;
	}

	/**
	 * 获取推荐视频列表
	 */
	public VideoContext getRecommVideoList() {
		BasePlayFragment f = null;
		VideoContext vc = null;
		// Without mobile or Wi-Fi no recommendations are built, and null is returned.
		switch (NetworkUtil.getNetType()) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_WIFI:
			f = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
			vc = relateVideoNexter.analyticRecommCard(f);
			break;
		default:
			break;
		}
		return vc;
	}
	
}
