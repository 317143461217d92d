/*
 * Browses all topics by category, with the category list on the left and the selected category's
 * children on the right. onCreate builds the two lists under a status view and starts
 * LoadTopicsTask. On success the categories fill the left list and one is selected, and each later
 * tap on the left goes through selectTopic. The status view's retry loads everything again.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.TopicContent;
import com.belvilor.android.general_video.ui.adapters.TopicGridAdapter;
import com.belvilor.android.general_video.ui.adapters.TopicSelectAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 话题分类: 左边一级分类(TopicSelectAdapter), 右边选中分类下的各组话题(TopicGridAdapter), 点话题进入话题页。
 */
public class UserTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {

	/** 左边选中的分类 */
	public Topic mCurSelTopic;
	/**
	 * The cid to select once data arrives; null or unmatched falls back to the first category.
	 */
	private String mSelectCid;
	private TopicSelectAdapter mSelectAdapter;
	private TopicGridAdapter mGridAdapter;
	private LoadStatusView mStatusView;

	/** @param selectCid 先选中的分类, 为空时选第一个 */
	public static void invoke(Context context, String selectCid, String refer) {
		Intent intent = new Intent(context, UserTopicActivity.class);
		intent.putExtra("select_cid", selectCid);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectCid = getIntent().getStringExtra("select_cid");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mStatusView = new LoadStatusView(this);
		mStatusView.setLoadErrorListener(this);
		root.addView(mStatusView);
		LinearLayout lists = new LinearLayout(this);
		ListView selectLv = new ListView(this);
		mSelectAdapter = new TopicSelectAdapter(this, getRefer());
		selectLv.setAdapter(mSelectAdapter);
		selectLv.setOnItemClickListener(this);
		lists.addView(selectLv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		ListView gridLv = new ListView(this);
		mGridAdapter = new TopicGridAdapter(this);
		gridLv.setAdapter(mGridAdapter);
		// Width 0 with weights 1 and 3 gives the right list three quarters of the row.
		lists.addView(gridLv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3));
		root.addView(lists, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		new LoadTopicsTask().start(TopicContent.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the select adapter's own list, which is filled before any row can
		// be tapped.
		selectTopic(mSelectAdapter.getList().get(position));
	}

	/**
	 * Keeps the field, the highlighted row and the right list in step; both adapters are redrawn
	 * after their data changes.
	 */
	private void selectTopic(Topic topic) {
		mCurSelTopic = topic;
		mSelectAdapter.setSelectTopic(topic);
		mSelectAdapter.notifyDataSetChanged();
		// The right list gets the category's child groups.
		mGridAdapter.setList(topic.childrens);
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError() {
		new LoadTopicsTask().start(TopicContent.class);
	}

	@Override
	public String getRefer() {
		return "putopic";
	}

	private class LoadTopicsTask extends GsonRequestWrapper<TopicContent> {

		@Override
		protected String generalUrl() {
			return WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().TOPIC_ALL);
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected void onSuccess(TopicContent response) {
			if (response == null || CommonUtil.isEmpty(response.datas)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY);
				return;
			}
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			mSelectAdapter.setList(response.datas);
			// Defaults to the first category, and any later cid match replaces it, so if several
			// match the last one wins. For example, with select_cid null no cid equals it and the
			// first category stays selected.
			Topic select = response.datas.get(0);
			for (Topic topic : response.datas) {
				if (topic.cid.equals(mSelectCid)) {
					select = topic;
				}
			}
			selectTopic(select);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// With no connection the network-error status is shown; otherwise the generic error is
			// shown.
			mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_ERROR : LoadStatusView.Status.STATUS_NET_ERROR);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// Auth failure shows the generic error without checking the network.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_ERROR);
		}
	}
}
