/*
 * Lets the user follow topics grouped by category. onCreate puts a status view above a scrolling
 * column and starts LoadTopicsTask. On success, showCategories rebuilds the column with a name and
 * a row of topics for each category, and the status view's retry starts the task again. A click
 * goes to the topic page or, for the last cell, to that category in UserTopicActivity. onResume
 * redraws the rows so follow buttons pick up changes made elsewhere, and finish always reports
 * RESULT_OK to the opener.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.TopicContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.card.CardIncludeTopicsView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 去关注话题: 每个分类一行话题(CardIncludeTopicsView, 带关注按钮), 最后一格"更多"进入该分类(UserTopicActivity),
 * 点话题进入话题页。
 */
public class TopicsActivity extends BaseActivity implements CardIncludeTopicsView.OnTopicItemClickListener,
		LoadStatusView.OnLoadErrorListener {

	/** 每行最多显示的话题, 第四格是"更多" */
	private static final int ROW_TOPICS = 3;

	private LinearLayout mContentLayout;
	private LoadStatusView mStatusView;

	public static void invoke(Activity context) {
		// The opener receives the result set in finish under request code 104.
		context.startActivityForResult(new Intent(context, TopicsActivity.class), 104);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mStatusView = new LoadStatusView(this);
		mStatusView.setLoadErrorListener(this);
		root.addView(mStatusView);
		ScrollView scrollView = new ScrollView(this);
		mContentLayout = new LinearLayout(this);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mContentLayout);
		// A height of 0 with weight 1 makes the scroll area fill whatever space the status view
		// leaves.
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		new LoadTopicsTask().start(TopicContent.class);
	}

	private void showCategories(List<Topic> categories) {
		// Clearing first keeps a reload from stacking a second copy of every category.
		mContentLayout.removeAllViews();
		for (Topic category : categories) {
			TextView nameTv = new TextView(this);
			nameTv.setText(category.name);
			mContentLayout.addView(nameTv);
			// Topics sit two levels under a category (category, group, topic) and are flattened
			// into one list; a null level is skipped.
			List<Topic> topics = new ArrayList<Topic>();
			if (category.childrens != null) {
				for (Topic group : category.childrens) {
					if (group.childrens != null) {
						topics.addAll(group.childrens);
					}
				}
			}
			// the server's status of each topic (followed elsewhere, as from the home's hot topics) is the like button's
			Keeper.saveTopic(topics, true);
			// The subList is copied because adding "更多" to a plain subList view would insert it
			// into the full list behind it. For example, 7 topics become 3 plus the extra cell, 4
			// in all.
			if (topics.size() > ROW_TOPICS) {
				topics = new ArrayList<Topic>(topics.subList(0, ROW_TOPICS));
			}
			Topic more = new Topic();
			more.cid = "1";
			more.name = "更多";
			topics.add(more);
			CardIncludeTopicsView topicsView = new CardIncludeTopicsView(this, getRefer());
			// The category is stored as the view's tag so that topicMoreClick can read its cid.
			topicsView.setTag(category);
			topicsView.setLikeVisible(true);
			topicsView.setOnTopicItemClickListener(this);
			topicsView.setTopics(topics);
			mContentLayout.addView(topicsView);
		}
	}

	@Override
	public void topicItemClick(View parent, View v, Topic topic) {
		TopicVideosActivity.invoke(this, topic, getRefer());
	}

	@Override
	public void topicMoreClick(View parent, int index) {
		// The index is not used; the category comes from the row view's tag.
		UserTopicActivity.invoke(this, ((Topic) parent.getTag()).cid, getRefer());
	}

	@Override
	public void onResume() {
		super.onResume();
		// 话题页里改了关注, 回来时按钮跟着变
		for (int i = 0; i < mContentLayout.getChildCount(); i++) {
			View child = mContentLayout.getChildAt(i);
			// The type check is needed because category-name TextViews sit between the rows.
			if (child instanceof CardIncludeTopicsView) {
				((CardIncludeTopicsView) child).setTopics(((CardIncludeTopicsView) child).getTopics());
			}
		}
	}

	@Override
	public void finish() {
		// 回到首页的"喜欢"页, 它按关注的话题重新取数据
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

	@Override
	public void onError() {
		new LoadTopicsTask().start(TopicContent.class);
	}

	@Override
	public String getRefer() {
		return "ptopics";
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
			showCategories(response.datas);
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
