/*
 * Same shape as the ban list, but it passes refer "live_kick", so the shared fragment shows the
 * members kicked from this session.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.fragment.LiveKickMemberFragment;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 本场被踢出直播间的成员, 可解除
 */
public class LiveKickMemberActivity extends BaseActivity {

	/**
	 * Unlike LiveForbidUserActivity.invoke, this one sets no "source_refer" extra.
	 */
	public static void invoke(Context context, Live live) {
		Intent intent = new Intent(context, LiveKickMemberActivity.class);
		intent.putExtra("extra_live", live);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_fragment_container);
		mTitleBar.mTitleContent.setText("踢人名单");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		// rebuilt by the system, the list is the one kept from before
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layer_fragment, LiveKickMemberFragment.getInstance(
					(Live) getIntent().getSerializableExtra("extra_live"), getRefer())).commit();
		}
	}

	@Override
	public String getRefer() {
		// Passed into the fragment in onCreate to select the per-session kick list.
		return "live_kick";
	}
}
