/*
 * Hosts LiveKickMemberFragment for the given live under the "live_kick_forever" refer. The same
 * fragment then serves the permanent ban list instead of this session's kicks, and the title reads
 * 禁言名单.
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
 * 被永久禁止进入直播间的用户, 可解除
 */
public class LiveForbidUserActivity extends BaseActivity {

	/**
	 * The Live object goes in as a Serializable extra and comes back out through
	 * getSerializableExtra in onCreate.
	 */
	public static void invoke(Context context, Live live, String refer) {
		Intent intent = new Intent(context, LiveForbidUserActivity.class);
		intent.putExtra("extra_live", live);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_fragment_container);
		mTitleBar.mTitleContent.setText("禁言名单");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		// rebuilt by the system, the list is the one kept from before
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layer_fragment, LiveKickMemberFragment.getInstance(
					(Live) getIntent().getSerializableExtra("extra_live"), getRefer())).commit();
		}
	}

	@Override
	public String getRefer() {
		// This refer is what the fragment receives, and it is how the fragment tells this list
		// apart from the kick list.
		return "live_kick_forever";
	}
}
