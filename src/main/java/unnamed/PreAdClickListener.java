/*
 * Logs an "adcli" analytics event for a tapped pre-roll ad, then passes the tap on to the ad's own
 * click handling.
 */
package unnamed;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.player.PlayPreAd;
import com.belvilor.android.general_video.player.playview.PlayView;
import com.belvilor.android.general_video.utils.AppAdUtil;

/**
 * 点击前贴广告: 统计后交给广告自己处理 (打开网页或下载应用)
 */
public class PreAdClickListener implements View.OnClickListener {

	private final PlayPreAd mPreAd;
	private final IBaseAd mAd;

	public PreAdClickListener(PlayPreAd preAd, IBaseAd ad) {
		mPreAd = preAd;
		mAd = ad;
	}

	@Override
	public void onClick(View v) {
		PlayView playView = PlayPreAd.getPlayView(mPreAd);
		// The event carries the ad title, 1 for a download ad or 0 otherwise, the ad's index in
		// the pre-roll, the activity refer with "_pre2" appended and the refer sequence.
		Analytics.getInstance().event("adcli", "title:" + AppAdUtil.getInstance().getAdTitle(mAd.getTitle()),
				"type:" + (mAd.isDownloadApp() ? "1" : "0"), "pos:" + PlayPreAd.getAdIndex(mPreAd),
				"refer:" + playView.getActivity().getRefer() + "_pre2", "rseq:" + playView.getActivity().getReferSeq());
		mAd.handelerClick(v);
	}
}
