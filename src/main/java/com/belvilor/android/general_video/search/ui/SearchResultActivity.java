package com.belvilor.android.general_video.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

/**
 * 搜索结果页: 持有关键词、来源(pos)和推荐词位置(kwpos), 结果页签(search.fragment)从这里读取。
 * 每次搜索记入搜索历史。
 */
public class SearchResultActivity extends BaseActivity {

	private String mKeyWord;
	private int mSourceType;
	private int mKwPos = -1;
	private TextView mKeyWordTv;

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
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mKeyWordTv = new TextView(this);
		root.addView(mKeyWordTv);
		FrameLayout container = new FrameLayout(this);
		container.setId(android.R.id.tabcontent);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		Intent intent = getIntent();
		mKwPos = intent.getIntExtra("kw_pos", -1);
		setSearch(intent.getStringExtra("keyword"), intent.getIntExtra("source_type", 0));
	}

	private void setSearch(String keyWord, int sourceType) {
		mKeyWord = keyWord;
		mSourceType = sourceType;
		mKeyWordTv.setText(keyWord);
		SearchHistory history = new SearchHistory();
		history.keyword = keyWord;
		history.time = System.currentTimeMillis();
		DaoManager.getDao(SearchHistoryDao.class).save(history);
	}

	/**
	 * 在本页重新搜索(推荐词等), 已显示的结果页签重新加载
	 */
	public void handlerSearch(String keyWord, int sourceType) {
		setSearch(keyWord, sourceType);
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).refreshData();
				}
			}
		}
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public int getSourceType() {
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
