/*
 * Builds the search result page in code: a bar with the input and the search button, a row of
 * three tab labels, and a frame that holds one fragment per tab. The word and source type come
 * from the intent, or from saved state after a rebuild. They pass through setSearch, which also
 * writes a history row, and then tab 0 is shown. showTab creates tab fragments lazily and keeps
 * them in mTabs. handlerSearch flags every created tab for the new word and reloads the current
 * one, and the tabs read keyword, source type and kwpos back through the public getters.
 */
package com.belvilor.android.general_video.search.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.search.fragment.SearchBaseFragment;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.fragments.SearchLiveUserFragment;
import com.belvilor.android.general_video.ui.fragments.SearchPlayListFragment;
import com.belvilor.android.general_video.ui.fragments.SearchVideoFragment;

/**
 * 搜索结果页: 输入框(在本页重新搜索)和结果页签(视频, 趣单, 用户)。持有关键词、来源(pos)和推荐词位置(kwpos),
 * 页签从这里读取。每次搜索记入搜索历史。
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index order is shared by TAB_NAMES, TAB_TYPES, mTabTvs, mTabs and the fragment choice in
	 * showTab, so a tab added or moved here must be changed in all of them.
	 */
	private static final String[] TAB_NAMES = {"视频", "趣单", "用户"};
	/** 页签的统计类型 (SearchBaseFragment.mSearchTab): 视频 1, 趣单 2, 用户 4 */
	private static final int[] TAB_TYPES = {1, 2, 4};

	private String mKeyWord;
	private int mSourceType;
	/**
	 * Stays -1 when the page is opened through the four-argument invoke, which passes -1.
	 */
	private int mKwPos = -1;
	private EditText mKeyWordEt;
	private TextView mSearchTv;
	private final TextView[] mTabTvs = new TextView[TAB_NAMES.length];
	private final SearchBaseFragment[] mTabs = new SearchBaseFragment[TAB_NAMES.length];
	/**
	 * Starts at -1 so that the first showTab(0) has no previous tab to hide; after onCreate it is
	 * always between 0 and 2.
	 */
	private int mCurrentTab = -1;

	public static void invoke(Context context, String keyWord, String refer, int sourceType) {
		invoke(context, keyWord, refer, sourceType, -1);
	}

	public static void invoke(Context context, String keyWord, String refer, int sourceType, int kwPos) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("keyword", keyWord);
		intent.putExtra("source_refer", refer);
		intent.putExtra("source_type", sourceType);
		intent.putExtra("kw_pos", kwPos);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// rebuilt by the system: the tabs start again from the intent (kept ones would lie under the new)
		super.onCreate(null);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		mKeyWordEt = new EditText(this);
		mKeyWordEt.setSingleLine();
		bar.addView(mKeyWordEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mSearchTv = new TextView(this);
		mSearchTv.setText("搜索");
		mSearchTv.setOnClickListener(this);
		// Wires the keyboard's search action on the input to the search button, so both go through
		// onClick.
		SearchActivity.searchOnKeyboard(mKeyWordEt, this, mSearchTv);
		bar.addView(mSearchTv);
		root.addView(bar);
		LinearLayout tabBar = new LinearLayout(this);
		int pad = getResources().getDimensionPixelSize(R.dimen.padding5) * 2;
		// The selected state set must come first, because the empty set matches every state and a
		// later entry would never be reached.
		ColorStateList tabColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{getResources().getColor(R.color.orange_light), getResources().getColor(R.color.text_color_third_main)});
		for (int i = 0; i < TAB_NAMES.length; i++) {
			mTabTvs[i] = new TextView(this);
			mTabTvs[i].setText(TAB_NAMES[i]);
			mTabTvs[i].setTextColor(tabColor);
			mTabTvs[i].setPadding(pad, pad, pad, pad);
			mTabTvs[i].setOnClickListener(this);
			tabBar.addView(mTabTvs[i]);
		}
		root.addView(tabBar);
		FrameLayout container = new FrameLayout(this);
		container.setId(android.R.id.tabcontent);
		// Height 0 with weight 1 lets the fragment frame take all the height left under the two
		// bars.
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		Intent intent = getIntent();
		// kwpos is read only from the intent and is not saved, so after a rebuild it is the one
		// the page was opened with.
		mKwPos = intent.getIntExtra("kw_pos", -1);
		// rebuilt by the system: the word searched last, which may be one searched on this page
		if (savedInstanceState != null) {
			// The intent keeps the word the page was opened with, so the saved word overwrites it
			// there before setSearch reads it.
			intent.putExtra("keyword", savedInstanceState.getString("keyword")).putExtra("source_type", savedInstanceState.getInt("source_type"));
		}
		setSearch(intent.getStringExtra("keyword"), intent.getIntExtra("source_type", 0));
		showTab(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current word, which may have been searched on this page, so the rebuild in
		// onCreate restores it and not the intent's word.
		outState.putString("keyword", mKeyWord);
		outState.putInt("source_type", mSourceType);
	}

	/**
	 * Sets the word, the source type and the input text, then saves one history row with the
	 * current time; it runs on each search, including the first one in onCreate.
	 */
	private void setSearch(String keyWord, int sourceType) {
		mKeyWord = keyWord;
		mSourceType = sourceType;
		mKeyWordEt.setText(keyWord);
		SearchHistory history = new SearchHistory();
		history.keyword = keyWord;
		history.time = System.currentTimeMillis();
		DaoManager.getDao(SearchHistoryDao.class).save(history);
	}

	private void showTab(int index) {
		// Tapping the tab that is already shown does nothing, so it neither reloads nor pauses the
		// fragment.
		if (index == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0) {
			ft.hide(mTabs[mCurrentTab]);
			// The old tab is told it is paused and its label is deselected, so only one label
			// shows the selected color.
			mTabs[mCurrentTab].onFragmentPause();
			mTabTvs[mCurrentTab].setSelected(false);
		}
		mCurrentTab = index;
		mTabTvs[index].setSelected(true);
		SearchBaseFragment tab = mTabs[index];
		// A tab is built the first time it is shown: index 0 is the video list, 1 the playlist
		// list and 2 the user list, and its stat type comes from TAB_TYPES.
		if (tab == null) {
			tab = index == 0 ? SearchVideoFragment.newInstance(getReferSeq())
					: index == 1 ? SearchPlayListFragment.newInstance(getReferSeq())
					: SearchLiveUserFragment.newInstance(getReferSeq());
			tab.mSearchTab = TAB_TYPES[index];
			mTabs[index] = tab;
			ft.add(android.R.id.tabcontent, tab);
			// commitNow runs the transaction at once, so the fragment is added before
			// onFragmentResume is called on it below.
			ft.commitNow();
		} else {
			ft.show(tab);
			ft.commitNow();
		}
		// 之前搜过别的词的页签在这里重新加载
		tab.onFragmentResume();
		tab.setNewSearchTag(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchTv) {
			// The typed text is trimmed, so input made only of spaces counts as empty and gets the
			// toast.
			String keyWord = mKeyWordEt.getText().toString().trim();
			if (StringUtil.isNull(keyWord)) {
				CommonUtil.showToast(this, "请输入搜索内容", Toast.LENGTH_SHORT);
				return;
			}
			handlerSearch(keyWord, SearchActivity.SOURCE_INPUT);
			return;
		}
		// A tab label reaches this point after the search-button check has been passed; the
		// label's index in mTabTvs is the tab to show.
		for (int i = 0; i < mTabTvs.length; i++) {
			if (v == mTabTvs[i]) {
				showTab(i);
			}
		}
	}

	/**
	 * 在本页重新搜索(输入框, 推荐词, 纠错词): 每个页签都记下新搜索, 当前页签马上重新加载, 其他页签切过去时加载
	 */
	public void handlerSearch(String keyWord, int sourceType) {
		// Needs showTab to have run first (onCreate shows tab 0), because mCurrentTab indexes
		// mTabs below.
		setSearch(keyWord, sourceType);
		for (SearchBaseFragment tab : mTabs) {
			if (tab != null) {
				tab.setNewSearchTag(true);
			}
		}
		// The current tab reloads now and its flag is cleared; the other tabs keep the flag until
		// showTab shows them.
		mTabs[mCurrentTab].refreshData();
		mTabs[mCurrentTab].setNewSearchTag(false);
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	/**
	 * Returns the same field as getKeyWord.
	 */
	public String getKeyword() {
		return mKeyWord;
	}

	public int getSourceType() {
		return mSourceType;
	}

	/**
	 * Returns the source type, the same value as getSourceType.
	 */
	public int getSearchPosition() {
		return mSourceType;
	}

	public void setSourceType(int sourceType) {
		mSourceType = sourceType;
	}

	public int getKwPos() {
		return mKwPos;
	}

	/** kwpos 只随一次搜索统计上报 */
	public void initKwPos() {
		mKwPos = -1;
	}

	@Override
	public String getRefer() {
		return "psresult";
	}
}
