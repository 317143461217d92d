/*
 * Base for tabbed list screens. initView builds one fragment per title, hands them to a pager
 * adapter and an indicator, and opens the tab that setCurrentItem names. Edit mode belongs to the
 * whole screen, but checked cards live in the current tab fragment's mVideosCache, so
 * getCardsCaches, setEditMode and updataSelectStatus act on whichever tab is showing. Subclasses
 * answer isSelectAll and carry out select all and delete; the buttons only forward clicks.
 */
package com.belvilor.android.general_video.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

import java.util.List;

/**
 * "我的"里分标签的列表页 (稍后看、消息、工坊): 每个标签一个 BaseSOLVFragment。
 * 编辑模式下卡片显示勾选框, 底部显示全选和删除; 勾选的卡片记在当前标签页的 mVideosCache。
 */
public abstract class BaseViewPageActivity extends BaseActivity implements View.OnClickListener,
		PageSlidingIndicator.OnSelectTabClickListener {

	protected CustomViewPager mViewPager;
	protected PageSlidingIndicator mIndicator;
	/** 下标即标签位置, 长度为 initIndicator 的标题数 */
	protected BaseSOLVFragment[] mFragments;
	public boolean isEditMode;

	private View mEditLayout;
	private TextView mSelectTv;
	private TextView mDeleteTv;

	/** 依标签顺序填 mFragments */
	protected abstract void initFragments();

	/** 标签标题 */
	protected abstract String[] initIndicator();

	/** 打开时显示的标签 */
	protected abstract int setCurrentItem();

	/** 当前标签页是否已全选 */
	public abstract boolean isSelectAll();

	/** 点了删除 */
	protected abstract void onDelVideo();

	/** 点了全选, isSelectAll 为点后要达到的状态 */
	protected abstract void onSelectBtnClick(boolean isSelectAll);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_view_page);
		initView();
	}

	protected void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		mEditLayout = findViewById(R.id.llayout_edit);
		mSelectTv = (TextView) findViewById(R.id.tv_select);
		mDeleteTv = (TextView) findViewById(R.id.tv_delete);
		mSelectTv.setOnClickListener(this);
		mDeleteTv.setOnClickListener(this);
		// Uses the title bar's indicator by default, so the layout needs a title bar unless a
		// subclass overrides getIndicator.
		mIndicator = getIndicator();
		mIndicator.setOnSelectTabClickListener(this);
		String[] titles = initIndicator();
		// 先建好 fragment 再设 adapter: getCount 和 getItem 直接读 mFragments
		mFragments = new BaseSOLVFragment[titles.length];
		initFragments();
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		adapter.mTitles = titles;
		mViewPager.setAdapter(adapter);
		// Bound after setAdapter, so the indicator can read the page titles.
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mViewPager.setCurrentItem(setCurrentItem());
	}

	/** 标签指示器, 默认用标题栏上的 */
	protected PageSlidingIndicator getIndicator() {
		return mTitleBar.getPageIndicator();
	}

	/** 当前标签页勾选的卡片 */
	public List getCardsCaches() {
		// Indexed by the pager's current item, so switching tabs changes which list is returned.
		return mFragments[mViewPager.getCurrentItem()].mVideosCache;
	}

	public List getVideosCaches() {
		return getCardsCaches();
	}

	/** 进入或退出编辑模式; 退出时清掉勾选 */
	public void setEditMode() {
		isEditMode = !isEditMode;
		mTitleBar.mAction.setText(isEditMode ? "取消" : "编辑");
		mEditLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		if (!isEditMode) {
			// Clears only the current tab's checks.
			getCardsCaches().clear();
		}
		mFragments[mViewPager.getCurrentItem()].onEditModeChange();
		// The button labels are refreshed after the fragment has reacted to the mode change.
		updataSelectStatus();
	}

	/** 按勾选数更新全选和删除按钮 */
	public void updataSelectStatus() {
		int count = getCardsCaches().size();
		mSelectTv.setText(isSelectAll() ? "取消全选" : "全选");
		mDeleteTv.setText(count > 0 ? "删除(" + count + ")" : "删除");
		// Delete is disabled at 0 checks; with 3 checks it reads delete (3).
		mDeleteTv.setEnabled(count > 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mSelectTv) {
			// Passes the opposite of the current state, so when all are checked the click asks to
			// uncheck all.
			onSelectBtnClick(!isSelectAll());
		} else if (v == mDeleteTv) {
			onDelVideo();
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/** 暂停两侧的页, 恢复选中的页 */
		@Override
		public void onPageSelected(int position) {
			// The neighbouring pages, which a ViewPager keeps alive offscreen, are paused; only
			// the selected page resumes, with this visit's rseq.
			if (position - 1 >= 0) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length) {
				mFragments[position + 1].onFragmentPause();
			}
			mFragments[position].onFragmentResume(getReferSeq());
		}
	}

	/** 直接返回 initFragments 建好的实例 */
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 before mFragments exists, so an early getCount does not throw.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prepared instance instead of creating a new one, so each tab shows the
			// fragment held in mFragments.
			return mFragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no fragment state.
			return null;
		}
	}
}
