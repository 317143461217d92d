/*
 * Lists all the videos of one user in a ListView fed by HomeAdapter, with the page built in code.
 * onError doubles as the loader: onCreate calls it for the first load, and the status view calls
 * it and onEmptyError for a retry. Each call sets the status view to 0 and sends a new request for
 * the uid in the intent. The result sets one of three other states: one for an empty list, one for
 * a failure and one for a filled list.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 全部点播视频: every video of a user (the videos of the user's playlists), as the server lists them.
 */
public class CompleteVideoActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	private HomeAdapter mAdapter;
	private LoadStatusView mStatusView;
	private String mUid;

	public static void invoke(Context context, String uid, int count, String refer) {
		Intent intent = new Intent(context, CompleteVideoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("count", count);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getIntent().getStringExtra("uid");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The title bar is built here and stored in the inherited mTitleBar, since this page sets
		// no layout resource.
		mTitleBar = new BaseTitleBar(this);
		// The count in the title is the one the caller passed, 0 when missing, and is not updated
		// from the response; for example, invoke with count 12 shows 全部视频(12).
		mTitleBar.mTitleContent.setText("全部视频(" + getIntent().getIntExtra("count", 0) + ")");
		layout.addView(mTitleBar);
		mStatusView = new LoadStatusView(this);
		mStatusView.setLoadErrorListener(this);
		layout.addView(mStatusView);
		ListView listView = new ListView(this);
		mAdapter = new HomeAdapter(this, getRefer());
		listView.setAdapter(mAdapter);
		layout.addView(listView);
		setContentView(layout);
		// The first load goes through the same method as a retry.
		onError();
	}

	@Override
	public void onError() {
		mStatusView.setStatus(0, getRefer());
		new GsonRequestWrapper<CardContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				// The user whose videos are listed is sent as showUid.
				pb.append("showUid", mUid);
				return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_VIDEOS);
			}

			@Override
			protected void onSuccess(CardContent response) {
				// A null response, a null card list and an empty card list all set status 1, and
				// the adapter is left unchanged.
				boolean empty = response == null || response.cards == null || response.cards.isEmpty();
				mStatusView.setStatus(empty ? 1 : 3, getRefer());
				if (!empty) {
					mAdapter.setList(response.cards);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				// A failed request sets 4 when the device is connected and 2 when it is offline,
				// so both differ from the 1 used for an empty list.
				mStatusView.setStatus(NetworkUtil.isConnected(CompleteVideoActivity.this) ? 4 : 2, getRefer());
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// A sign-in failure is shown the same way as a failed request.
				onError(errorCode, null);
			}
		}.start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		onError();
	}

	@Override
	public String getRefer() {
		return "puser_videos";
	}
}
