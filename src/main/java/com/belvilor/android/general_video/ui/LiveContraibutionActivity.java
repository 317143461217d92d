/*
 * Reuses the fans list of LiveUserFansActivity with its own refer, title, request URL and an extra
 * "type" parameter. It turns on coin display in the list once the base onCreate has built the
 * adapter.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;

/**
 * 贡献榜: 给 uid 送出钻石的人, 显示各自的贡献
 */
public class LiveContraibutionActivity extends LiveUserFansActivity {

	public static void invoke(Context context, String uid, int type, String sourceRefer) {
		Intent in = new Intent(context, LiveContraibutionActivity.class);
		in.putExtra("uid", uid);
		in.putExtra("type", type);
		in.putExtra("source_refer", sourceRefer);
		context.startActivity(in);
	}

	@Override
	public String getRefer() {
		return "wadiamond_bill";
	}

	@Override
	protected String getTitleText() {
		return "贡献榜";
	}

	@Override
	protected String getUrl() {
		return WaquAPI.getInstance().USER_CONTRIBUTION;
	}

	@Override
	protected void appendParams(ParamBuilder pb) {
		// The type given to invoke, or 0 when the intent lacks it.
		pb.append("type", getIntent().getIntExtra("type", 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mAdapter is created in the base onCreate, so this must follow super.onCreate.
		mAdapter.setShowWaCoin(true);
	}
}
