/*
 * Lists one user's posts, page by page, from the server. onCreate reads the Anchor from the intent
 * and starts a LoadTask for the first page. Pull-down, retry, a deleted post and a login result
 * all reload from the start, while load-more goes on from mContent.last_pos. HomeAdapter reports
 * post actions back through DynamicActionListener.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 某个用户的全部动态, 从服务器分页取 (showUid), 卡片由 HomeAdapter 展示
 */
public class UserDynamicActivity extends BaseActivity implements DynamicActionListener,
		LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {

	private Anchor mAnchor;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private HomeAdapter mAdapter;
	/**
	 * The last page received; its last_pos decides whether load-more sends a request. It is
	 * overwritten even when the answer is null.
	 */
	private CardContent mContent;

	public static void invoke(Context context, String sourceRefer, Anchor anchor) {
		Intent in = new Intent(context, UserDynamicActivity.class);
		in.putExtra("source_refer", sourceRefer);
		in.putExtra("anchor", anchor);
		context.startActivity(in);
	}

	@Override
	public String getRefer() {
		return "puser_dynamic";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_relate_pl);
		mAnchor = (Anchor) getIntent().getSerializableExtra("anchor");
		// The anchor extra is expected here; its nickname titles the page.
		mTitleBar.mTitleContent.setText(mAnchor.nickName + "的动态");
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mAdapter = new HomeAdapter(this, getRefer());
		mAdapter.setDynamicActionListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		new LoadTask(true).start(CardContent.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 卡片的赞、评论要登录: 登录回来按登录的用户重取
		if (requestCode == 119 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		new LoadTask(true).start(CardContent.class);
	}

	@Override
	public void onMore() {
		// last_pos 为 -1 是最后一页
		if (mContent == null || mContent.last_pos == -1) {
			// The footer is hidden without a request when no page has loaded yet or the last one
			// was final.
			mListView.setHideFooter();
			return;
		}
		new LoadTask(false).start(CardContent.class);
	}

	@Override
	public void onError() {
		onRefresh();
	}

	@Override
	public void onEmptyError() {
		onRefresh();
	}

	@Override
	public void dynamicDeleteSuccess(String id) {
		// The whole list reloads from the start so the deleted post drops out.
		onRefresh();
	}

	// 本页没有评论框, 去详情页评论
	@Override
	public void dynamicSendComment(DynamicInfo dynamicInfo, int position) {
		DynamicDetailActivity.invoke(this, dynamicInfo, getRefer(), 0);
	}

	private class LoadTask extends GsonRequestWrapper<CardContent> {

		/**
		 * True for a reload from position 0 that replaces the list; false for appending the next
		 * page.
		 */
		private boolean mIsNew;

		LoadTask(boolean isNew) {
			mIsNew = isNew;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("showUid", mAnchor.uid);
			// For example, a page answered with last_pos 20 makes the next load-more ask from 20.
			pb.append(ParamBuilder.START, mIsNew || mContent == null ? 0 : mContent.last_pos);
			pb.append(ParamBuilder.SIZE, ParamBuilder.PAGE_SIZE);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNATIC_DATA_GET_URL);
		}

		@Override
		protected void onPreExecute() {
			// The status view covers only an empty list; a refresh keeps the current cards visible
			// while it loads.
			if (mIsNew && mAdapter.getCount() == 0) {
				mStatusView.setStatus(0, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent content) {
			// A null answer clears mContent, so the next onMore hides the footer without asking
			// the server.
			mContent = content;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(3, getRefer());
			if (mIsNew) {
				// Old cards are dropped only here, after an answer has arrived, so a failed
				// refresh keeps them.
				mAdapter.clean();
			}
			if (content != null && !CommonUtil.isEmpty(content.cards)) {
				mAdapter.addAll(content.cards);
			}
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() == 0) {
				// An answer that leaves nothing listed switches the status view from 3 to 1.
				mStatusView.setStatus(1, getRefer());
			}
			if (content == null || content.last_pos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			// Every failure hides the footer; the status view shows 4 or 2 by connection state
			// only when nothing is listed.
			mListView.setHideFooter();
			if (mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 4 : 2, getRefer());
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// Passes a null error, so it is handled exactly like a network failure.
			onError(errorCode, null);
		}
	}
}
