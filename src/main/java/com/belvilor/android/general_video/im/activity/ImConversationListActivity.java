/*
 * Shows the private-message conversation list as a full-screen page, not inside a live room, and
 * reports a page-start analytics event each time the page comes to the foreground. Callers open it
 * through invoke, which passes the source refer as an intent extra. onCreate reads that extra back
 * into mSourceRefer, and onResume later sends it with the event.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.ImConversationListView;
import com.belvilor.android.general_video.ui.BaseActivity;

public class ImConversationListActivity extends BaseActivity {

	private ImConversationListView mImConversationListView;

	/**
	 * Holds the empty string when no intent is available. Otherwise it takes whatever the
	 * "source_refer" extra holds.
	 */
	private String mSourceRefer = "";

	public static void invoke(Activity context, String sourceRefer) {
		Intent intent = (new Intent(context, ImConversationListActivity.class));
		intent.putExtra("source_refer", sourceRefer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar();
		enableAnalytics(false);
		setContentView(R.layout.live_im_conversation_layer);
		initExtra();
		mImConversationListView = (ImConversationListView) findViewById(R.id.lv_conversition);
		// False marks the list as shown outside a live room, so the view can behave as a
		// standalone page.
		mImConversationListView.setInLive(false);
	}

	private void initExtra(){
		Intent intent = getIntent();
		if (intent != null){
			mSourceRefer = intent.getStringExtra("source_refer");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the conversations and the apply count on every resume, so returning from a chat
		// shows fresh data.
		mImConversationListView.initData();
		mImConversationListView.updateApplyCount();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + mSourceRefer, "rseq:" + getReferSeq());
	}
	@Override
	public String getRefer() {
		return "privatemsg";
	}

}
