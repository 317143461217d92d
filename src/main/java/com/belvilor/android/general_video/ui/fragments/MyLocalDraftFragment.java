package com.belvilor.android.general_video.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地草稿: the snaps cut on this phone and not yet published (SnapDao), newest first, as snap
 * cards; a tap opens the crop editor, the menu deletes the draft.
 */
public class MyLocalDraftFragment extends BaseSOLVFragment<CardContent.Card> {

	public static MyLocalDraftFragment getInstance() {
		return new MyLocalDraftFragment();
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new HomeAdapter(mContext, getRefer());
	}

	@Override
	protected BasePresenter getPresenter() {
		return new BasePresenter<CardContent.Card>() {
			@Override
			protected void getData() {
				List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
				for (Snap snap : DaoManager.getDao(SnapDao.class).getAll()) {
					CardContent.Card card = new CardContent.Card();
					card.ct = "qudian";
					card.qudian = snap;
					cards.add(0, card);
				}
				if (cards.isEmpty()) {
					mListener.onEmpty();
				} else {
					mListener.onProvideVideos(cards, true);
				}
			}
		};
	}

	@Override
	protected void onDataRefresh() {
		mPresenter.getData(this, getRefer());
	}

	@Override
	protected void onDataMore() {
		// the drafts come in one page
		mListView.loadMoreComplete();
	}

	@Override
	protected String getRefer() {
		return "studio_draft";
	}

	@Override
	protected void changeTopicFilter() {
	}

	@Override
	protected void getFilterData() {
	}

	/** a draft cut again (its clip replaced) and published (gone) from the crop page it opened; a published one joins the 剪辑 tab beside */
	private final BroadcastReceiver mPublished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onDataRefresh();
			for (Fragment tab : getFragmentManager().getFragments()) {
				if (tab instanceof MyWorkSnapFragment) {
					((MyWorkSnapFragment) tab).onRefresh();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPublished, new IntentFilter(SnapTask.ACTION_SNAP_PUBLISHED));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPresenter != null) {
			onDataRefresh();
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPublished);
		super.onDestroy();
	}
}
