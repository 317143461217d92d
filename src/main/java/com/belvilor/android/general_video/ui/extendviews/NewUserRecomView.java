/*
 * Stacks a title, a load-status view, the recommended search-word list and the hot-topic list,
 * with the two lists sharing the remaining height equally by weight. initData only starts the
 * search-word request, which goes through SearchActivity.RecomSearchTask into mRecomAdapter.
 * initRecomTopic separately fetches HOT_TOPICS and fills mTopics and mAdapter in step. A tapped
 * topic is followed through TopicAttendTask; a successful follow, the adapter's update link and a
 * retry each send the category-refresh broadcast. The status view only changes while mShowStatus,
 * set by the last initData, is true.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.NewUserRecomContent;
import com.belvilor.android.general_video.search.adapter.SearchRecomAdapter;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.task.TopicAttendTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户推荐: shown while the user follows no category; lists the recommended search words
 * (SearchRecomAdapter) and the hot topics. Following a topic or the words' update-category link
 * sends "flag_refresh_category_data" so the page loads the user's categories again.
 */
public class NewUserRecomView extends LinearLayout implements AdapterView.OnItemClickListener,
		LoadStatusView.OnLoadErrorListener, TopicAttendTask.AttendMediaListener, SearchRecomAdapter.OnUpdateCategoryListener {

	/**
	 * Stays GONE until a topic load runs with mShowStatus set; its taps come back to onError.
	 */
	private final LoadStatusView mStatusView;
	private final ArrayAdapter<String> mAdapter;
	/**
	 * Runs parallel to mAdapter: index i here is the topic whose name is at row i. Both lists are
	 * cleared and filled together, which is what lets onItemClick index this list by row position.
	 */
	private final List<Topic> mTopics = new ArrayList<>();
	private final SearchRecomAdapter mRecomAdapter;
	private boolean mShowStatus;

	public NewUserRecomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText("关注感兴趣的话题，首页为你推荐");
		title.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad);
		addView(title);
		mStatusView = new LoadStatusView(context);
		mStatusView.setLoadErrorListener(this);
		mStatusView.setVisibility(View.GONE);
		addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ListView recomLv = new ListView(context);
		mRecomAdapter = new SearchRecomAdapter(context, "phome");
		mRecomAdapter.setOnUpdateCategoryListener(this);
		recomLv.setAdapter(mRecomAdapter);
		addView(recomLv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		ListView listView = new ListView(context);
		mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void showView() {
		setVisibility(View.VISIBLE);
	}

	/** reload: drop the topics shown; showStatus: show the loading and error states while loading. */
	public void initData(boolean reload, boolean showStatus) {
		mShowStatus = showStatus;
		if (reload) {
			mTopics.clear();
			mAdapter.clear();
		}
		// Without reload, the words are fetched only when none are held yet, so a resume does not
		// repeat a finished load; with reload they are always fetched.
		if (reload || mRecomAdapter.getCount() == 0) {
			new SearchActivity.RecomSearchTask(mRecomAdapter).start(NewUserRecomContent.class);
		}
	}

	/** 加载推荐话题 */
	public void initRecomTopic() {
		if (mShowStatus) {
			mStatusView.setStatus(0, "");
		}
		new GsonRequestWrapper<CardContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().HOT_TOPICS);
			}

			@Override
			protected void onSuccess(CardContent response) {
				mTopics.clear();
				mAdapter.clear();
				// A null response, an empty card list or cards without a topic leave both lists
				// empty and end in the empty state (1). Any topic ends in completion (3), which
				// hides the status view.
				if (response != null && !CommonUtil.isEmpty(response.cards)) {
					for (CardContent.Card card : response.cards) {
						if (card.topic != null) {
							mTopics.add(card.topic);
							mAdapter.add(card.topic.name);
						}
					}
				}
				showResult(mTopics.isEmpty() ? 1 : 3);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				// A failed request shows load error (4) while a network is connected, and no
				// network (2) otherwise.
				showResult(NetworkUtil.isConnected(getContext()) ? 4 : 2);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				showResult(4);
			}
		}.start(CardContent.class);
	}

	private void showResult(int status) {
		if (mShowStatus) {
			mStatusView.setStatus(status, "");
		}
	}

	/** Back on the page with no topics shown (a failed load): loads the words, the topics and the categories again, as 重试 */
	public void onResume() {
		// Only an empty topic list triggers the reload, so a filled list is kept on resume; the
		// current mShowStatus is passed back unchanged.
		if (mTopics.isEmpty()) {
			initData(false, mShowStatus);
			onError();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Follows the tapped topic with the "new_user_recom" source; the result comes back through
		// onAttendMediaSuccess.
		new TopicAttendTask().doAction(getContext(), mTopics.get(position).cid, "new_user_recom", false, this);
	}

	@Override
	public void onAttendMediaSuccess(boolean attended) {
		// Any successful result, whatever attended says, asks the page to reload its categories.
		updateCategory();
	}

	@Override
	public void updateCategory() {
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("flag_refresh_category_data"));
	}

	/** 重试: the topics, and the home's categories (a failed load of those is what shows this view) */
	@Override
	public void onError() {
		initRecomTopic();
		updateCategory();
	}
}
