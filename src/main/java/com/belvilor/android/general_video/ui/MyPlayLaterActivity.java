/*
 * Shows the single-page "watch later" list on top of BaseViewPageActivity by supplying one
 * fragment, one indicator title and a fixed starting page of 0. The indicator is hidden and the
 * title bar shows an edit action instead. Edit, select-all and delete actions are all forwarded to
 * the fragment at the pager's current position, which can only be MyPlayLaterFragment. Each resume
 * reports a page start to Analytics with the refer, the source refer and the refer sequence.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.fragments.MyPlayLaterFragment;

/**
 * 稍后再看
 *
 */
public class MyPlayLaterActivity extends BaseViewPageActivity{
	/**
	 * Slot of the only page in mFragments; the value returned by setCurrentItem points at it.
	 */
	public static int MY_PLAY_LATER = 0;

	public static void invoke(Context context, String catid) {
		Intent intent = new Intent();
		intent.setClass(context, MyPlayLaterActivity.class);
		// The caller's category id travels as the "source_refer" extra.
		intent.putExtra("source_refer", catid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("编辑");
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mTitleContent.setText("稍后看");
		// With only one page the tab strip is hidden and the title text is shown in its place.
		mIndicator.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer,
				"rseq:" + getReferSeq());
	};

	@Override
	protected void initFragments() {
		mFragments[MY_PLAY_LATER] = MyPlayLaterFragment.getInstance();
	}
	

	@Override
	protected String[] initIndicator() {
		return new String[] { "稍后看"};
	}

	@Override
	protected int setCurrentItem() {
		return 0;
	}
	
	@Override
	public boolean isSelectAll() {
		// Delegates to the current page; with one page this is always the MyPlayLaterFragment.
		return mFragments[mViewPager.getCurrentItem()].isSelectAll();
	}

	@Override
	protected void onDelVideo() {
		mFragments[mViewPager.getCurrentItem()].onDelVideo();
		// The selection state is refreshed after the fragment has removed its videos, so the
		// controls reflect what is left.
		updataSelectStatus();
	}
	
	public void deleteVideo(CardContent.Card card) {
		if (card != null) {
			((MyPlayLaterFragment) mFragments[mViewPager.getCurrentItem()]).deleteVideo(card);
		}
	}

	@Override
	protected void onSelectBtnClick(boolean isSelectAll) {
		updataSelectStatus();
		mFragments[mViewPager.getCurrentItem()].onSelectAll(isSelectAll);
	}

	@Override
	public String getRefer() {
		return "watch_later";
	}

	@Override
	public void selectedTabClick() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the title bar action button switches into edit mode; other views are handled by the
		// base class.
		if (v == mTitleBar.mAction) {
			setEditMode();
		}
	}
}
