/*
 * Lets the user pick a topic from a server-supplied grid and returns it to the launching activity
 * as a result. invoke starts it for a result, and initView wires the search bar, grid and status
 * view, then loads with an empty query. requestData records the query in mCurrentQ and starts a
 * GetTagsTask, whose onSuccess fills TagSelectAdapter; when the query is empty, saved history
 * topics are put first. Tapping a topic returns it under "hot_topic", records it in a history of
 * at most six entries stored as JSON in shared prefs, and finishes. The status view's retry
 * callbacks repeat the last query.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.CardContent.Card;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.TagSelectItemView;
import com.belvilor.android.general_video.ui.widget.SearchTopicView;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 搜索话题列表页
 * 
 */
public class HotTopicsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {
		
	/**
	 * Request code passed to startActivityForResult, so the caller can match this activity's
	 * result in onActivityResult.
	 */
	public static int HOT_TOPIC_REQUEST = 0;
	private TagSelectAdapter mAdapter;
	private LoadStatusView mStatusView;	
	private SearchTopicView mTitleView;
	
	/**
	 * Preference key under which the topic history is stored as a JSON list of Card.
	 */
	private static final String HOT_SEARCH_TOPICS = "hot_search_topics";
	
	
	public static void invoke(Activity context){
		Intent intent = new Intent(context, HotTopicsActivity.class);
		context.startActivityForResult(intent, HOT_TOPIC_REQUEST);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar();
		setContentView(R.layout.activity_hot_topics_view);
		initView();
	}
	
	/**
	 * Last query sent; retries reuse it, and each GetTagsTask copies it when constructed.
	 */
	private String mCurrentQ = "";
	
	private void initView(){
		mTitleView = (SearchTopicView) findViewById(R.id.v_search_title);
		mTitleView.setEditFilter();
		mTitleView.requestFocus();
		GridViewForScrollView gridScrollView = (GridViewForScrollView) findViewById(R.id.gv_topic_view);
		mAdapter = new TagSelectAdapter(mContext);
		gridScrollView.setAdapter(mAdapter);
		mStatusView = (LoadStatusView) findViewById(R.id.view_status);
		mStatusView.setStatus(0, getRefer());
		gridScrollView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mTitleView.mSearchActionTv.setVisibility(View.VISIBLE);
		mTitleView.mSearchActionTv.setOnClickListener(this);
		mTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
		mTitleView.mKeywordEdit.setOnClickListener(this);
		mCurrentQ = "";
		// The first load uses an empty query, so onSuccess merges the saved history in front of
		// the server topics.
		requestData(mCurrentQ);
	}
	
	@Override
	public String getRefer() {
		return "phtopic";
	}
	
	@Override
	public void onClick(View v) {
		// This button closes without calling setResult, so the caller gets Android's default
		// cancelled result and no topic.
		if(v == mTitleView.mSearchActionTv){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used only when the adapter list is non-empty and the card there is not
		// null.
		if (!CommonUtil.isEmpty(mAdapter.getList()) && mAdapter.getList().get(position) != null) {
			Intent intent = new Intent();
			intent.putExtra("hot_topic", mAdapter.getList().get(position).topic);
			setResult(Activity.RESULT_OK, intent);
			saveHistory(mAdapter.getList().get(position));
			finish();			
		}
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<Card> loadHistory(){
		// Returns null when nothing is stored; callers test the result with CommonUtil.isEmpty.
		String tiltStr = PrefsUtil.getCommonStringPrefs(HOT_SEARCH_TOPICS, null);
		ArrayList<Card> topicCards = null;
		if (!TextUtils.isEmpty(tiltStr)) {
			topicCards = (ArrayList<Card>) JsonUtil.fromJson(tiltStr,
					new TypeToken<List<Card>>() {
					}.getType());
		}	
		return topicCards;
	}
	
	private void saveHistory(Card topicCard){
		ArrayList<Card> topicCardList = loadHistory();
		// Keeps the list most-recent-first with no repeated topic: with [A,B,C,D,E,F] and D
		// chosen, D is removed and reinserted at the front, giving [D,A,B,C,E,F]; choosing a new G
		// gives seven entries before trimming.
		if (!CommonUtil.isEmpty(topicCardList)) {
			Iterator<CardContent.Card> hisIt = topicCardList.iterator();
			while(hisIt.hasNext()){			
				CardContent.Card card = hisIt.next();
				if(card.topic != null && card.topic.equals(topicCard.topic)){
					hisIt.remove();
					break;
				}
			}
			topicCardList.add(0, topicCard);
			if(topicCardList.size() > 6){
				// Cuts everything past index 5, so [G,A,B,C,D,E,F] is stored as [G,A,B,C,D,E].
				topicCardList.removeAll(topicCardList.subList(6, topicCardList.size()));
			}
		} else {
			topicCardList = new ArrayList<CardContent.Card>();
			topicCardList.add(topicCard);	
		}
		PrefsUtil.saveCommonStringPrefs(HOT_SEARCH_TOPICS, JsonUtil.toJson(topicCardList));
	}	

	@Override
	public void onError() {
		requestData(mCurrentQ);
	}

	@Override
	public void onEmptyError() {
		requestData(mCurrentQ);
	}
	
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// An empty keyword falls back to the edit hint, or to "" if there is no hint;
			// returning true consumes the editor action.
			String keyword = mTitleView.mKeywordEdit.getText().toString();
			if(StringUtil.isNull(keyword)){
				keyword = mTitleView.mKeywordEdit.getHint() == null ? "" : mTitleView.mKeywordEdit.getHint().toString();
			} 
			requestData(keyword);
			return true;
		}

	};
	
	private class TagSelectAdapter extends AbsListAdapter<Card> {

		private TagSelectAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			// The adapter always returns its Card's topic as the label of each grid cell.
			TagSelectItemView itemView = new TagSelectItemView(mContext);
			if(view == null){
				view = itemView;
				view.setTag(itemView);
			}else{
				itemView = (TagSelectItemView) view.getTag();
			}
			itemView.setTagTv(getList().get(pos).topic);
			return view;
		}
	}
	
	public void requestData(String keyword){
		// Must be set before the task is constructed, because GetTagsTask copies mCurrentQ into
		// mQuery in its field initializer.
		mCurrentQ = keyword;
		new GetTagsTask().start(CardContent.class);
	};

	private class GetTagsTask extends GsonRequestWrapper<CardContent> {
		/**
		 * Copy of the query at construction time, used in onSuccess to decide whether the history
		 * merge applies.
		 */
		private final String mQuery = mCurrentQ;

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("q", mCurrentQ);
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),WaquAPI.getInstance().HOT_TOPICS) ;
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			// Status 2 is shown when the device is offline and status 1 otherwise, the same choice
			// as onError and an empty response.
			if(!NetworkUtil.isConnected(mContext)){
				mStatusView.setStatus(2, getRefer());
			}else{
				mStatusView.setStatus(1, getRefer());
			}
		}

		@Override
		protected void onError(int errorNo, VolleyError error) {
			if(!NetworkUtil.isConnected(mContext)){
				mStatusView.setStatus(2, getRefer());
			}else{
				mStatusView.setStatus(1, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			mStatusView.setStatus(3, getRefer());
			if(response != null && !CommonUtil.isEmpty(response.cards)){

				// with no keyword, show the saved history topics first
				if(StringUtil.isNull(mQuery)){
					// Server cards whose topic equals any history topic are removed, then the
					// history is prepended: history [B] with response [A,B,C] gives [B,A,C].
					List<Card> topicHisList = loadHistory();
					if(!CommonUtil.isEmpty(topicHisList)){
						for (Card topicCardHis : topicHisList) {
							Iterator<CardContent.Card> it = response.cards.iterator();
							while (it.hasNext()) {
								CardContent.Card card = it.next();
								if(card.topic != null && card.topic.equals(topicCardHis.topic)){
									it.remove();
								}		
							}
						}
						response.cards.addAll(0, topicHisList);
					}
				}
				
				mAdapter.setList(response.cards);
				mAdapter.notifyDataSetChanged();
			}else{
				// A null response or an empty card list gets the same status handling as a request
				// error, and the adapter keeps its previous list.
				if(!NetworkUtil.isConnected(mContext)){
					mStatusView.setStatus(2, getRefer());
				}else{
					mStatusView.setStatus(1, getRefer());
				}
			}
		}
	}
}
