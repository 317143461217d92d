/*
 * Shows the server's guessed videos in a ListView fed by HomeAdapter, under a title bar and a
 * status view, with the page built in code. GuessTask does the loading and maps each outcome to a
 * named LoadStatusView status. onCreate starts the first task, and the status view's retry starts
 * a new one.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 猜你喜欢: 服务器按我关注的话题和没看过的视频猜的视频列表。
 */
public class GuessLikeVideoActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	private HomeAdapter mAdapter;
	private LoadStatusView mStatusView;

	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, GuessLikeVideoActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("猜你喜欢");
		// The search icon of the title bar is hidden on this page.
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		root.addView(mTitleBar);
		mStatusView = new LoadStatusView(this);
		mStatusView.setLoadErrorListener(this);
		root.addView(mStatusView);
		ListView listView = new ListView(this);
		mAdapter = new HomeAdapter(this, getRefer());
		listView.setAdapter(mAdapter);
		// Height 0 with weight 1 lets the list fill the space under the title bar and the status
		// view.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		new GuessTask().start(CardContent.class);
	}

	@Override
	public void onError() {
		new GuessTask().start(CardContent.class);
	}

	@Override
	public String getRefer() {
		return "pguess_like";
	}

	private class GuessTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Sends size=20 with the request.
			pb.append("size", 20);
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GUESS_LIKE_VIDEOS);
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected void onSuccess(CardContent response) {
			// A null response or one with no cards shows the empty status, not an error, and
			// leaves the list as it was.
			if (response == null || CommonUtil.isEmpty(response.cards)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY);
				return;
			}
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			mAdapter.setList(response.cards);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// The error status is shown when the device is connected and the network-error status
			// when it is not.
			mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_ERROR : LoadStatusView.Status.STATUS_NET_ERROR);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// A sign-in failure always shows the error status, whatever the network state.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_ERROR);
		}
	}
}
