/*
 * Opened with a live-session id, it fetches that session's info once through LiveInfoTask and
 * fills a single text view with the session name, diamonds, coins and viewer count. A failed fetch
 * leaves the view as laid out.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 一场直播的蛙钻收益: 直播名、收到的蛙钻与蛙币、观看人数
 */
public class LiveDiamondIncomeActivity extends BaseActivity {

	/**
	 * The lsid is stored under "extra_lsid", which onCreate reads back for the request.
	 */
	public static void invoke(Context context, String lsid, String refer) {
		Intent intent = new Intent(context, LiveDiamondIncomeActivity.class);
		intent.putExtra("extra_lsid", lsid);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_diamond_income_view);
		mTitleBar.mTitleContent.setText("蛙钻收益");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		final TextView incomeTv = (TextView) findViewById(R.id.tv_diamond_income);
		new LiveInfoTask(this, getIntent().getStringExtra("extra_lsid"), true, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
				// The reply is ignored once the activity is finishing, since it may arrive after
				// the user has left; a null name shows as empty.
				if (content != null && content.live != null && !isFinishing()) {
					// Produces three lines: the name, then the diamond and coin counts, then the
					// viewer count, each count formatted by getFilterCount.
					incomeTv.setText((content.live.name == null ? "" : content.live.name) + "\n蛙钻 "
							+ CommonUtil.getFilterCount(content.live.wadiamondAmount) + "  蛙币 "
							+ CommonUtil.getFilterCount(content.live.wacoinAmount) + "\n观看 "
							+ CommonUtil.getFilterCount(content.live.peopleAmount));
				}
			}

			@Override
			public void onGetLiveInfoFail() {
			}
		}).start(LiveUserInfoContent.class);
	}

	@Override
	public String getRefer() {
		return "plive_diamond_income";
	}
}
