/*
 * Builds the material picker as a list. The user's work row is a header, the download and history
 * rows are footers, and the server's material cards fill the adapter between them. MaterialTask
 * loads the cards, and the status view shows the result. A retry from the status view starts a new
 * task. The three own rows are read again in onRestart because their data can change while another
 * page is on top.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.adapter.ChooseMaterialAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.HorizontalVideosView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 选择素材 (拍客页的制作入口): 自己的作品, 服务器的素材 (猜你喜欢和各标签下的视频), 我的下载和观看历史, 每行一个
 * HorizontalVideosView; 点标签看它的视频。
 */
public class ChooseMaterialActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	private ChooseMaterialAdapter mAdapter;
	private LoadStatusView mStatusView;
	/** 作品, 我的下载, 观看历史: read again on coming back (from their pages, a play, a sign-in) */
	private final HorizontalVideosView[] mOwnRows = new HorizontalVideosView[3];

	/** topic: 快拍要加入的话题, 入口没有时为 "" */
	public static void invoke(Context context, String refer, String topic) {
		Intent intent = new Intent(context, ChooseMaterialActivity.class);
		intent.putExtra("source_refer", refer);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_choose_material);
		mTitleBar.mTitleContent.setText(R.string.choose_material);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mStatusView.setLoadErrorListener(this);
		mAdapter = new ChooseMaterialAdapter(this);
		ListView list = (ListView) findViewById(R.id.lv_material);
		// 自己的视频也是素材: 作品在服务器的素材前, 我的下载和观看历史在后
		list.addHeaderView(mOwnRows[0] = row(HorizontalVideosView.WORKROOM));
		list.addFooterView(mOwnRows[1] = row(HorizontalVideosView.DOWNLOAD));
		list.addFooterView(mOwnRows[2] = row(HorizontalVideosView.HISTORY));
		list.setAdapter(mAdapter);
		// Only the server cards are requested here; the own rows load themselves in row().
		new MaterialTask().start(CardContent.class);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when returning from a stopped state, not on first start, so the
		// first load of these rows comes from row().
		mOwnRows[0].setData(HorizontalVideosView.WORKROOM);
		mOwnRows[1].setData(HorizontalVideosView.DOWNLOAD);
		mOwnRows[2].setData(HorizontalVideosView.HISTORY);
	}

	/**
	 * Creates one own row and loads its data at once; type picks work, downloads or history.
	 */
	private HorizontalVideosView row(int type) {
		HorizontalVideosView row = new HorizontalVideosView(this);
		row.setData(type);
		return row;
	}

	@Override
	public void onError() {
		// Called from the status view's retry, and starts the request again with a new task.
		new MaterialTask().start(CardContent.class);
	}

	@Override
	public String getRefer() {
		return "pchoose_material";
	}

	private class MaterialTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().SNAP_MATERIAL);
		}

		@Override
		protected void onPreExecute() {
			// Puts the status view to 0 before each request, including retries.
			mStatusView.setStatus(0, getRefer());
		}

		@Override
		protected void onSuccess(CardContent response) {
			// A null response or one with no cards is handled like a failed request, so the page
			// never shows an empty list as loaded.
			if (response == null || CommonUtil.isEmpty(response.cards)) {
				onError(0, null);
				return;
			}
			mStatusView.setStatus(3, getRefer());
			mAdapter.setList(response.cards);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Picks status 1 when the device is connected and 2 when it is not.
			mStatusView.setStatus(NetworkUtil.isConnected(ChooseMaterialActivity.this) ? 1 : 2, getRefer());
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// A sign-in failure shows the same status as a request failure.
			onError(errorCode, null);
		}
	}
}
