package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.dao.DownloadVideoDao;
import com.belvilor.android.framework.store.model.DownloadVideo;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载: 已下载完成的视频, 最新的在前
 */
public class MyDownloadActivity extends BaseActivity {

	private HomeRecyclerAdapter mAdapter;

	public static void invoke(Context context, String from) {
		Intent intent = new Intent(context, MyDownloadActivity.class);
		intent.putExtra("source_refer", from);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("我的下载");
		layout.addView(mTitleBar);
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new HomeRecyclerAdapter(this, getRefer());
		recyclerView.setAdapter(mAdapter);
		layout.addView(recyclerView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到页面时重新读取, 期间完成的下载也会显示
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (DownloadVideo video : DownloadVideoDao.getInstance().getDownloadedList()) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "v";
			card.video = video;
			cards.add(card);
		}
		mAdapter.setList(cards);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public String getRefer() {
		return "pdown";
	}
}
