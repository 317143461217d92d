/*
 * A horizontal scroll view holding a row of tabs built from the titles of the pager adapter.
 * setViewPager installs PageListener on the pager. PageListener keeps mCurrentPosition and
 * mCurrentOffset in step with the scrolling, scrolls the strip so the current tab stays centred,
 * restyles the tabs when a page is selected, and forwards every event to the delegate listener.
 * onDraw reads the same two fields to place the underline between the current tab and the next
 * one. Settings that change how tabs are built rebuild them all through notifyDataSetChanged,
 * while colour and size changes only restyle the existing tabs.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one text tab per page title, a line under the selected tab that
 * follows the scrolling, a click on a tab selects its page (and on the selected tab calls
 * OnSelectTabClickListener), and an optional count badge per tab.
 */
public class PageSlidingIndicator extends HorizontalScrollView {

	public interface OnSelectTabClickListener {
		void selectedTabClick();
	}

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mPager;
	/**
	 * Gets every pager event after this view has handled it; code that wants pager events
	 * registers here, because a listener set on the pager directly would replace PageListener.
	 */
	private ViewPager.OnPageChangeListener mDelegateListener;
	private OnSelectTabClickListener mSelectTabClickListener;
	/**
	 * One slot per tab, filled only if mShowCount was on when the tabs were built; otherwise the
	 * slots stay null.
	 */
	private TextView[] mCountViews = new TextView[0];
	private boolean mShouldExpand;
	private boolean mShowCount;
	private int mTextColor = Color.WHITE;
	private float mTextSizePx;
	/**
	 * Page at the left of the current scroll, together with mCurrentOffset, the fraction from 0 to
	 * 1 scrolled toward the next page; both values place the underline.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	private final int mIndicatorHeight;
	private final int mTabPadding;

	public PageSlidingIndicator(Context context) {
		this(context, null);
	}

	public PageSlidingIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageSlidingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets the tabs container stretch to the full width, which expanded tabs
		// need when their content is narrower than the view.
		setFillViewport(true);
		// Without this, a ViewGroup skips its own onDraw and the underline would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// The underline is 2 dp and the tab padding 12 dp; at density 3 these are 6 px and 36 px.
		mIndicatorHeight = (int) (2 * density);
		mTabPadding = (int) (12 * density);
		// The default is 15 sp, stored in pixels so updateTabStyles can always apply it with
		// COMPLEX_UNIT_PX.
		mTextSizePx = 15 * getResources().getDisplayMetrics().scaledDensity;
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	public void setOnSelectTabClickListener(OnSelectTabClickListener listener) {
		mSelectTabClickListener = listener;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mPager == null) {
			return;
		}
		mPager.setCurrentItem(item, smoothScroll);
		// The position is set at once rather than waiting for the pager callbacks, so the styles
		// and the underline jump straight to the new tab.
		mCurrentPosition = item;
		mCurrentOffset = 0;
		updateTabStyles();
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		// All tabs are rebuilt, because padding and layout params are fixed when each tab is
		// created.
		notifyDataSetChanged();
	}

	public void setShowCount(boolean showCount) {
		mShowCount = showCount;
		notifyDataSetChanged();
	}

	public void setTabsContainerGravity(int gravity) {
		mTabsContainer.setGravity(gravity);
	}

	public void setTextColorResource(int resId) {
		// Only existing tabs are restyled here; the underline takes the new colour on its next
		// draw.
		mTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSizeId(int dimenId) {
		mTextSizePx = getResources().getDimensionPixelSize(dimenId);
		updateTabStyles();
	}

	/** Shows count on the badge of tab position, hides the badge for 0 or less. */
	public void updateCountTv(int position, int count) {
		if (position < 0 || position >= mCountViews.length || mCountViews[position] == null) {
			return;
		}
		// Example: 5 shows 5, 120 shows 99+, and 0 or less hides the badge; tabs built without a
		// badge are skipped by the check above.
		mCountViews[position].setText(count > 99 ? "99+" : String.valueOf(count));
		mCountViews[position].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void notifyDataSetChanged() {
		// The tabs are removed first, so with no pager or no adapter the strip ends up empty.
		mTabsContainer.removeAllViews();
		if (mPager == null || mPager.getAdapter() == null) {
			return;
		}
		int count = mPager.getAdapter().getCount();
		// The badge array is resized to the new tab count, and the old badges are dropped.
		mCountViews = new TextView[count];
		for (int i = 0; i < count; i++) {
			addTab(i, mPager.getAdapter().getPageTitle(i));
		}
		// The selected tab is taken from the pager, not from the last stored position.
		mCurrentPosition = mPager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		FrameLayout tab = new FrameLayout(getContext());
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		// 平分宽度的标签不再留边距, 窄的标题栏里标题也放得下
		int padding = mShouldExpand ? 0 : mTabPadding;
		text.setPadding(padding, 0, padding, 0);
		tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// The badge is red with white 10 sp text, pinned to the top right of the tab, and stays
		// hidden until updateCountTv gives a count above 0.
		if (mShowCount) {
			TextView countView = new TextView(getContext());
			countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			countView.setTextColor(Color.WHITE);
			countView.setBackgroundColor(Color.RED);
			countView.setVisibility(View.GONE);
			tab.addView(countView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			mCountViews[position] = countView;
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is checked before setCurrentItem, so it fires only when the tapped tab was
				// already the current page.
				if (mPager.getCurrentItem() == position && mSelectTabClickListener != null) {
					mSelectTabClickListener.selectedTabClick();
				}
				mPager.setCurrentItem(position);
			}
		});
		// Expanded tabs share the width equally by weight; otherwise each tab is as wide as its
		// text plus padding.
		LinearLayout.LayoutParams lp = mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			// Depends on the layout built in addTab: each tab is a FrameLayout whose first child
			// is the title.
			TextView text = (TextView) ((FrameLayout) mTabsContainer.getChildAt(i)).getChildAt(0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
			text.setTextColor(mTextColor);
			// 未选中的标签半透明
			text.setAlpha(i == mCurrentPosition ? 1f : 0.6f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn when there are no tabs or when the stored position is past the last
		// tab, for example after the adapter shrank.
		if (mTabsContainer.getChildCount() == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Moves the underline part of the way toward the next tab: offset 0.5 between a tab
		// spanning 0 to 100 and one spanning 100 to 250 gives 50 to 175.
		if (mCurrentOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
			right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
		}
		mIndicatorPaint.setColor(mTextColor);
		// Expanded tabs get an underline half the tab width and centred; other tabs get one as
		// wide as the text, inset by the padding on each side.
		float inset = mShouldExpand ? (right - left) / 4 : mTabPadding;
		// Drawn along the bottom edge, mIndicatorHeight tall, in the text colour.
		canvas.drawRect(left + inset, getHeight() - mIndicatorHeight, right - inset, getHeight(), mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentOffset = positionOffset;
			// Skips scrolling when the pager reports a page that has no tab.
			if (position < mTabsContainer.getChildCount()) {
				View tab = mTabsContainer.getChildAt(position);
				// Centres the tab the pager is moving through: its left edge plus the scrolled
				// part of its width, minus half the spare width. A tab at 300, 100 wide, in a 400
				// view at offset 0 gives 150.
				smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
			}
			// Redraws on every step so the underline follows the finger.
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			mCurrentOffset = 0;
			// Only a selection changes the alpha; while scrolling, the previous tab keeps the
			// full-opacity style.
			updateTabStyles();
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
