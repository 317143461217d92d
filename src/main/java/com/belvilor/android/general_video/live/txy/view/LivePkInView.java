/*
 * Shows a two-anchor coin PK panel. setPkInfo fills the left side from curAnchor and the right
 * side from pkAnchor, then starts a countdown that redraws four single-digit text views once per
 * second through mHandler. updateLeftSecond reads and decrements leftSecond on the shared
 * LiveWaCoinPk object, and each call schedules the next tick, so the countdown is a chain of
 * delayed messages rather than a timer. stopLivePk ends the chain and hides the view. Taps on the
 * rule text open a web page, and taps on either avatar go through the helper set by setPkHelp.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.helper.LiveWaCoinPkHelper;
import com.belvilor.android.general_video.live.model.LiveWaCoinPk;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class LivePkInView extends RelativeLayout implements View.OnClickListener {

	private CircleImageView mLeftAnchorIv;
	private CircleImageView mRightAnchorIv;
	private TextView mLeftAnchorNameIv;
	private TextView mRightAnchorNameIv;
	private TextView mLeftWaCoinCountIv;
	private TextView mRightWaCoinCountIv;
	private TextView mLeftTimeFirstTv;
	private TextView mLeftTimeSecondTv;
	private TextView mLeftTimeThirdTv;
	private TextView mLeftTimeForthTv;
	private TextView mPkRuleTv;
	private LiveWaCoinPkHelper mPkHelp;
	private LiveWaCoinPk mLiveWaCoinPk;
	private AvLiveActivity mActivity;

	public LivePkInView(Context context) {
		super(context);
		init();
	}

	public LivePkInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LivePkInView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The cast requires the view to be created inside an AvLiveActivity; any other context throws
	 * ClassCastException here.
	 */
	private void init() {
		mActivity = ((AvLiveActivity)getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.include_pk_in_view, this);
		mLeftAnchorIv = (CircleImageView) findViewById(R.id.iv_left_anchor_pic);
		mRightAnchorIv = (CircleImageView) findViewById(R.id.iv_right_anchor_pic);
		mLeftAnchorNameIv = (TextView) findViewById(R.id.tv_left_anchor_name);
		mRightAnchorNameIv = (TextView) findViewById(R.id.tv_right_anchor_name);
		mLeftWaCoinCountIv = (TextView) findViewById(R.id.tv_left_wacoin_count);
		mRightWaCoinCountIv = (TextView) findViewById(R.id.tv_right_wacoin_count);
		mLeftTimeFirstTv = (TextView) findViewById(R.id.tv_time_first);
		mLeftTimeSecondTv = (TextView) findViewById(R.id.tv_time_second);
		mLeftTimeThirdTv = (TextView) findViewById(R.id.tv_time_third);
		mLeftTimeForthTv = (TextView) findViewById(R.id.tv_time_forth);
		mPkRuleTv = (TextView) findViewById(R.id.tv_pk_rule);
		mPkRuleTv.setOnClickListener(this);
		mLeftAnchorIv.setOnClickListener(this);
		mRightAnchorIv.setOnClickListener(this);
	}

	/**
	 * Optional; until it is set, avatar taps do nothing.
	 */
	public void setPkHelp(LiveWaCoinPkHelper pkHelp) {
		mPkHelp = pkHelp;
	}

	public void setPkInfo(LiveWaCoinPk liveWaCoinPk) {
		// Input lacking either anchor is ignored, which leaves the previous data and countdown
		// running.
		if (liveWaCoinPk == null || liveWaCoinPk.curAnchor == null || liveWaCoinPk.pkAnchor == null) {
			return;
		}
		mLiveWaCoinPk = liveWaCoinPk;
		ImageLoaderUtil.loadImage(mLiveWaCoinPk.curAnchor.picAddress, mLeftAnchorIv);
		ImageLoaderUtil.loadImage(mLiveWaCoinPk.pkAnchor.picAddress, mRightAnchorIv);
		mLeftAnchorNameIv.setText(mLiveWaCoinPk.curAnchor.nickName);
		mRightAnchorNameIv.setText(mLiveWaCoinPk.pkAnchor.nickName);
		mLeftWaCoinCountIv.setText(String.valueOf(mLiveWaCoinPk.curAnchor.wacoin));
		mRightWaCoinCountIv.setText(String.valueOf(mLiveWaCoinPk.pkAnchor.wacoin));

		// Dropping any queued tick before starting a new chain keeps a single tick message in
		// flight; without it, each setPkInfo call would add another chain and the clock would run
		// faster.
		mHandler.removeMessages(PK_LEFT_SECOND_UPDATE);
		updateLeftSecond();
	}
	
	/**
	 * Used only as the message code for a countdown tick; the one-second delay in updateLeftSecond
	 * is a separate literal.
	 */
	private static final int PK_LEFT_SECOND_UPDATE = 1000;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the host activity is finishing, the whole queue is cleared, so the chain stops
			// and no views are touched.
			if (mActivity == null || mActivity.isFinishing()) {
				removeCallbacksAndMessages(null);
				return;
			}
			switch (msg.what) {
			case PK_LEFT_SECOND_UPDATE:
				updateLeftSecond();
				break;
			}
		}
	};

	/**
	 * Runs only while pkStatus is 1 and leftSecond is not negative; otherwise no next tick is
	 * posted and the chain ends.
	 */
	public void updateLeftSecond() {
		if (mLiveWaCoinPk == null || mLiveWaCoinPk.pkStatus != 1 || mLiveWaCoinPk.leftSecond < 0) {
			return;
		}
		String seconds = "";
		int second = mLiveWaCoinPk.leftSecond % 60;
		if (second < 10) {
			seconds = "0" + String.valueOf(second);
		} else {
			seconds = String.valueOf(second);
		}

		String miunts = "";
		// Minutes are clamped to two digits: 6005 seconds gives 100 minutes, shown as 99, and 5
		// seconds shown as 05, so the panel reads 99:05 although the real value is larger.
		int miunt = mLiveWaCoinPk.leftSecond / 60;
		if (miunt < 10) {
			miunts = "0" + String.valueOf(miunt);
		} else {
			if (miunt > 99) {
				miunts = "99";
			} else {
				miunts = String.valueOf(miunt);
			}
		}

		// Each of the four text views shows one character: 125 seconds yields "02" and "05", so
		// the views show 0, 2, 0 and 5.
		mLeftTimeFirstTv.setText(String.valueOf(miunts.charAt(0)));
		mLeftTimeSecondTv.setText(String.valueOf(miunts.charAt(1)));
		mLeftTimeThirdTv.setText(String.valueOf(seconds.charAt(0)));
		mLeftTimeForthTv.setText(String.valueOf(seconds.charAt(1)));

		// The decrement writes into the model object passed to setPkInfo, so the caller's object
		// counts down too. At 0 the panel shows 00:00, leftSecond becomes -1, and the next tick
		// returns without posting.
		mLiveWaCoinPk.leftSecond--;
		mHandler.sendEmptyMessageDelayed(PK_LEFT_SECOND_UPDATE, 1000);
	}

	public void stopLivePk() {
		mHandler.removeCallbacksAndMessages(null);
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mPkRuleTv) {
			// Without a rule URL the tap is ignored.
			if (mLiveWaCoinPk == null || !StringUtil.isNotNull(mLiveWaCoinPk.pkRuleUrl)) {
				return;
			}
			com.belvilor.android.framework.store.model.Message msg = new com.belvilor.android.framework.store.model.Message();
			msg.url = mLiveWaCoinPk.pkRuleUrl;
			msg.title = "蛙币PK规则";
			msg.refer = "pcwv";
			msg.source = mActivity.getRefer();
			// The info string has the form uid!<anchor uid>#lsid!<live lsid>, with an empty part
			// wherever the live, its anchor or the uid is missing.
			msg.info = "uid!" 
				+ (mActivity.getLive() != null && mActivity.getLive().anchor != null && StringUtil.isNotNull(mActivity.getLive().anchor.uid) ? mActivity.getLive().anchor.uid : "")
				+ "#lsid!" + (mActivity.getLive() != null? mActivity.getLive().lsid:"");
			CommonWebviewActivity.invoke(mActivity, msg);
		} else if (v == mLeftAnchorIv) {
			// Both avatar taps need the helper and PK data; the left avatar opens curAnchor and
			// the right one pkAnchor.
			if (mPkHelp != null && mLiveWaCoinPk != null) {
				mPkHelp.turnToUserPage(mLiveWaCoinPk.curAnchor);
			}
		} else if (v == mRightAnchorIv) {
			if (mPkHelp != null && mLiveWaCoinPk != null) {
				mPkHelp.turnToUserPage(mLiveWaCoinPk.pkAnchor);
			}
		}
	}
}
