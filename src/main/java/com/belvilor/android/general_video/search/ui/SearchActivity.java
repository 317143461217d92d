/*
 * The search screen, with an input bar, a history list and a recommendation list, all built in
 * code. Tapping search, the keyboard's search key or a history entry goes through search, which
 * refuses an empty keyword and otherwise opens SearchResultActivity with the keyword, this page's
 * refer and the source type. History is reloaded from the store on every resume and sorted newest
 * first. Recommendations are fetched once in onCreate by RecomSearchTask, which the home's
 * new-user view also uses. Asking the adapter to update categories broadcasts a refresh to the
 * home.
 */
package com.belvilor.android.general_video.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.NewUserRecomContent;
import com.belvilor.android.general_video.search.adapter.SearchRecomAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索页: 输入框, 推荐搜索词(按人群分组, SearchRecomAdapter)和搜索历史(新的在前), 搜索进入 SearchResultActivity。
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 输入框搜索 */
	public static final int SOURCE_INPUT = 1;
	/** 点击搜索历史 */
	public static final int SOURCE_HISTORY = 2;

	/**
	 * Its text is trimmed before searching.
	 */
	private EditText mKeyWordEt;
	private TextView mSearchTv;
	private ArrayAdapter<String> mHistoryAdapter;
	private SearchRecomAdapter mRecomAdapter;

	public static void invoke(Context context, String refer) {
		invoke(context, "", refer);
	}

	/**
	 * Keyword and refer travel as extras; onCreate prefills the box with the keyword.
	 */
	public static void invoke(Context context, String keyWord, String refer) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("keyword", keyWord);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		mKeyWordEt = new EditText(this);
		mKeyWordEt.setSingleLine();
		// Prefills the box with the keyword extra; the single-argument invoke sends an empty
		// string.
		mKeyWordEt.setText(getIntent().getStringExtra("keyword"));
		bar.addView(mKeyWordEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mSearchTv = new TextView(this);
		mSearchTv.setText("搜索");
		mSearchTv.setOnClickListener(this);
		searchOnKeyboard(mKeyWordEt, this, mSearchTv);
		bar.addView(mSearchTv);
		root.addView(bar);
		ListView recomLv = new ListView(this);
		mRecomAdapter = new SearchRecomAdapter(this, getRefer());
		recomLv.setAdapter(mRecomAdapter);
		// 更新分类: the home loads its categories again (while its new-user view shows)
		mRecomAdapter.setOnUpdateCategoryListener(() -> LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("flag_refresh_category_data")));
		ListView historyLv = new ListView(this);
		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		historyLv.setAdapter(mHistoryAdapter);
		historyLv.setOnItemClickListener(this);
		// History and recommendations each get weight 1, so they split the height below the bar
		// evenly.
		root.addView(historyLv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(recomLv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Fetched once per creation; until it answers, the recommendation list is empty.
		new RecomSearchTask(mRecomAdapter).start(NewUserRecomContent.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so keywords searched on the result page are listed when the
		// user comes back.
		List<SearchHistory> histories = DaoManager.getDao(SearchHistoryDao.class).getAll();
		Collections.sort(histories, new Comparator<SearchHistory>() {
			@Override
			public int compare(SearchHistory a, SearchHistory b) {
				// Newer time sorts first, and equal times keep 0. Comparing instead of subtracting
				// avoids an overflow when times are far apart.
				return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
			}
		});
		mHistoryAdapter.clear();
		for (SearchHistory history : histories) {
			mHistoryAdapter.add(history.keyword);
		}
	}

	/** 键盘的搜索键同 搜索 (the box's page's click on searchTv); a hardware Enter comes down and up: one search */
	static void searchOnKeyboard(EditText keyWordEt, View.OnClickListener page, View searchTv) {
		// Shows a search key on the soft keyboard.
		keyWordEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		keyWordEt.setOnEditorActionListener((v, actionId, event) -> {
			// A soft-keyboard action comes with a null event; a hardware Enter sends a down and an
			// up, and only the down searches.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				page.onClick(searchTv);
			}
			// Returning true consumes both events, so the up does not reach any other handler.
			return true;
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchTv) {
			// Trimmed, so a box holding only spaces is refused by search.
			search(mKeyWordEt.getText().toString().trim(), SOURCE_INPUT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// History keywords are passed as stored, without trimming.
		search(mHistoryAdapter.getItem(position), SOURCE_HISTORY);
	}

	private void search(String keyWord, int sourceType) {
		// Shows a toast and stays on the page when StringUtil.isNull rejects the keyword.
		if (StringUtil.isNull(keyWord)) {
			CommonUtil.showToast(this, "请输入搜索内容", Toast.LENGTH_SHORT);
			return;
		}
		SearchResultActivity.invoke(this, keyWord, getRefer(), sourceType);
	}

	/** 推荐搜索词, 用户所属人群的一组在前 (also the home's new-user view) */
	public static class RecomSearchTask extends GsonRequestWrapper<NewUserRecomContent> {
		/**
		 * Static and holding only the adapter, so it can be started outside this Activity.
		 */
		private final SearchRecomAdapter mRecomAdapter;

		public RecomSearchTask(SearchRecomAdapter adapter) {
			mRecomAdapter = adapter;
		}

		@Override
		protected String generalUrl() {
			// Sends no parameters.
			return WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().SEARCH_RECOM);
		}

		@Override
		protected void onSuccess(NewUserRecomContent response) {
			// Only a non-null list replaces the adapter's data; otherwise the current list stays.
			if (response != null && response.recomSearchs != null) {
				mRecomAdapter.setList(response.recomSearchs);
				mRecomAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Errors are silent, and the recommendation list keeps what it had.
		 */
		@Override
		protected void onError(int errorCode, VolleyError error) {
		}

		@Override
		protected void onAuthFailure(int errorCode) {
		}
	}

	@Override
	public String getRefer() {
		// Sent to the adapter and to the result page as the source refer.
		return "psearch";
	}
}
