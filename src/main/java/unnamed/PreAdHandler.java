/*
 * Runs a one-second countdown on the main looper for the pre-roll. Each tick reads the remaining
 * seconds, may switch to the next ad, shows the count on the skip view, decrements it and reposts
 * itself. At zero it resets the pre-roll, hides the ad container and starts playback without
 * reposting.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.BaseAdConfigContent;
import com.belvilor.android.general_video.player.PlayPreAd;
import com.belvilor.android.general_video.utils.AppAdUtil;

import java.util.List;

/**
 * 前贴广告倒计时: 每秒一跳, 跳过键上显示剩余秒数; 一条广告的时长过完换下一条, 到 0 收起广告开始播放
 */
public class PreAdHandler extends Handler {

	public static final int MSG_TICK = 111;

	private final PlayPreAd mPreAd;

	public PreAdHandler(PlayPreAd preAd) {
		super(Looper.getMainLooper());
		mPreAd = preAd;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_TICK) {
			return;
		}
		int remaining = PlayPreAd.getRemainingSeconds(mPreAd);
		if (remaining <= 0) {
			mPreAd.reset();
			PlayPreAd.getAdContainer(mPreAd).setVisibility(View.GONE);
			PlayPreAd.getPlayView(mPreAd).startPlay();
			return;
		}
		// remaining 在一条广告时长的整数倍, 且已展示的条数加上剩下的条数不超过配置的条数: 该下一条了
		int duration = PlayPreAd.getAdDuration(mPreAd);
		List<BaseAdConfigContent.Pre> pres = AppAdUtil.getInstance().getPreConfigs();
		int count = CommonUtil.isEmpty(pres) ? 0 : pres.size();
		// Example: duration 5, remaining 10, index 1 and three configs give 10 % 5 = 0 and 1 + 10
		// / 5 = 3, which is not above 3, so the next ad is shown; with remaining 9 nothing
		// changes.
		if (remaining % duration == 0 && PlayPreAd.getAdIndex(mPreAd) + remaining / duration <= count) {
			PlayPreAd.showNextAd(mPreAd, false);
		}
		PlayPreAd.getSkipView(mPreAd).setText(remaining + " " + PlayPreAd.getHostContext(mPreAd).getString(R.string.label_skip));
		PlayPreAd.decrementRemaining(mPreAd);
		sendEmptyMessageDelayed(MSG_TICK, 1000);
	}
}
