/*
 * A ListView with a pull-to-refresh header added in init and an optional load-more footer.
 * onTouchEvent tracks a pull that starts while the first row is visible, moves the header by half
 * the pull through its top padding, and moves mState between done, pull and release. Letting go in
 * the release state enters refreshing and calls onRefresh. onScroll calls onMore when the last row
 * comes into view while the footer is shown. The two loads exclude each other, so callers end each
 * one with refreshComplete or loadMoreComplete.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载更多的ListView. Pulling the list down at its top past the header height and
 * letting go calls OnPullDownListener.onRefresh until refreshComplete; reaching the bottom while
 * the footer is shown calls onMore until loadMoreComplete.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public interface OnListViewScrollListener {
		void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** Finger moves: up (content follows upward) or down. */
	public interface OnMoveTouchListener {
		void onMoveUp();

		void onMoveDown();
	}

	public interface OnScrollTopListener {
		void listScrollTop();
	}

	/** 列表每次滚动 */
	public interface OnScrollChangedListener {
		void onChanged();
	}

	/**
	 * These values are the ones changeHeaderViewByState accepts; setState treats any other value
	 * as done.
	 */
	private static final int STATE_DONE = 3;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 0;
	private static final int STATE_REFRESHING = 2;

	private LinearLayout mHeaderView;
	private TextView mHeaderTv;
	private ProgressBar mHeaderProgress;
	/**
	 * 50 dp; this is both the hidden offset of the header and the pull distance needed to reach
	 * the release state.
	 */
	private int mHeaderHeight;
	private LinearLayout mFooterView;
	private TextView mFooterTv;

	private OnPullDownListener mPullDownListener;
	private OnListViewScrollListener mListViewScrollListener;
	private OnMoveTouchListener mMoveTouchListener;
	private OnScrollTopListener mScrollTopListener;
	private OnScrollChangedListener mScrollChangedListener;
	/**
	 * Each listener gets every touch event before the list does, and its return value is ignored.
	 */
	private final List<OnTouchListener> mTouchListeners = new ArrayList<>();

	/** a pull refreshes only on a page that asks for it (setShowHeader) */
	private boolean mHeaderEnabled;
	/**
	 * Tracks whether mFooterView is attached, so it is added and removed at most once each.
	 */
	private boolean mFooterShown;
	/**
	 * Set when onMore is called and cleared only by loadMoreComplete; while it is set, there is no
	 * further onMore and no pull.
	 */
	private boolean mLoadingMore;
	private int mState = STATE_DONE;
	/**
	 * Y from which the pull is measured; -1 means the first row has not been visible during the
	 * current gesture.
	 */
	private float mStartY = -1;
	/**
	 * The last Y seen, used for the move-direction callbacks.
	 */
	private float mLastY;

	public ScrollOverListView(Context context) {
		super(context);
		init();
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (50 * density);
		mHeaderView = new LinearLayout(getContext());
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(getContext());
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderTv = newTipText();
		mHeaderView.addView(mHeaderTv);
		// the text's height, less the top padding: none when done, the pull while pulling
		mHeaderTv.setMinHeight(mHeaderHeight);
		// A negative top padding equal to the header height keeps the header out of view in the
		// done state.
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		// Added in init, so this is the first header and sits above any header added later.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(getContext());
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinimumHeight(mHeaderHeight);
		mFooterTv = newTipText();
		mFooterTv.setText("正在加载...");
		mFooterView.addView(mFooterTv);
		// The list listens to its own scrolls; a call to setOnScrollListener from outside would
		// replace this listener and stop load-more.
		super.setOnScrollListener(this);
	}

	private TextView newTipText() {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mPullDownListener = listener;
	}

	public void setOnListViewScrollListener(OnListViewScrollListener listener) {
		mListViewScrollListener = listener;
	}

	public void setOnMoveTouchListener(OnMoveTouchListener listener) {
		mMoveTouchListener = listener;
	}

	public void setOnScrollTopListener(OnScrollTopListener listener) {
		mScrollTopListener = listener;
	}

	public void setOnScrollChanged(OnScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	public void addTouchListener(OnTouchListener listener) {
		mTouchListeners.add(listener);
	}

	/** 下拉刷新的头部 */
	public View getPullHeaderView() {
		return mHeaderView;
	}

	public void setShowHeader() {
		mHeaderEnabled = true;
	}

	/** 头部视图的内容变了 (e.g. a follow): the list's rows, headers included, are drawn again */
	public void refreshHeaderView() {
		invalidateViews();
	}

	public void setHideHeader() {
		mHeaderEnabled = false;
	}

	/** Shows the load-more footer: reaching it asks for more. */
	public void setShowFooter() {
		if (!mFooterShown) {
			// The footer is not selectable and carries no data.
			addFooterView(mFooterView, null, false);
			mFooterShown = true;
		}
	}

	public void setHideFooter() {
		if (mFooterShown) {
			removeFooterView(mFooterView);
			mFooterShown = false;
		}
	}

	public boolean isFooterShown() {
		return mFooterShown;
	}

	/** Shows the refreshing header at the top and asks the listener to refresh. */
	public void update2RefreshStatus() {
		// Puts the whole header in view with the spinner, then notifies. Used both on release and
		// by callers that start a refresh themselves.
		setState(STATE_REFRESHING);
		if (mPullDownListener != null) {
			mPullDownListener.onRefresh();
		}
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	public void refreshComplete() {
		// Hides the header again; until this call, pulls and onMore are both blocked.
		setState(STATE_DONE);
	}

	/** Shows the header in a state: 0 release to refresh, 1 pull, 2 refreshing, 3 done. */
	public void changeHeaderViewByState(int state) {
		setState(state);
	}

	public void loadMoreComplete() {
		mLoadingMore = false;
	}

	/** the same as loadMoreComplete, the name some screens call */
	public void onLoadMoreComplete() {
		loadMoreComplete();
	}

	private void setState(int state) {
		mState = state;
		// The spinner is shown only while refreshing.
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
			case STATE_PULL:
				mHeaderTv.setText("下拉刷新");
				break;
			case STATE_RELEASE:
				mHeaderTv.setText("松开刷新");
				break;
			case STATE_REFRESHING:
				mHeaderTv.setText("正在刷新...");
				// Padding 0 shows the whole header; the pull and release states keep the padding
				// set by the touch code.
				mHeaderView.setPadding(0, 0, 0, 0);
				break;
			default:
				mHeaderTv.setText("");
				mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see each event first, including events a child consumes later.
		for (OnTouchListener listener : mTouchListeners) {
			listener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is measured from touch down only if the first row is visible then;
				// otherwise the start comes from the first move that sees row 0.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (mMoveTouchListener != null && y != mLastY) {
					if (y < mLastY) {
						mMoveTouchListener.onMoveUp();
					} else {
						mMoveTouchListener.onMoveDown();
					}
				}
				mLastY = y;
				// Lets a gesture that scrolled the list up to the top carry on into a pull.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = y;
				}
				// 加载更多时不下拉刷新 (刷新时也不加载更多): 晚到的下一页会被当成第一页
				if (mHeaderEnabled && mState != STATE_REFRESHING && !mLoadingMore && mStartY >= 0) {
					// 阻尼: the header follows half of the pull
					int pull = (int) ((y - mStartY) / 2);
					// a tap's drift (within the touch slop) starts no pull
					if (pull > 0 && (mState != STATE_DONE || y - mStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
						// Example: at density 3 the header is 150 px; a 120 px drag gives pull 60,
						// which is STATE_PULL with top padding -90, and a 300 px drag gives pull
						// 150 and STATE_RELEASE.
						setState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
						mHeaderView.setPadding(0, pull - mHeaderHeight, 0, 0);
						// Keeps the first row pinned while the header grows.
						setSelection(0);
						// Consuming the move stops the list from scrolling at the same time.
						return true;
					} else if (mState != STATE_DONE) {
						// Dragging back to or above the start point hides the header and lets the
						// list scroll again.
						setState(STATE_DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Reset so the next gesture measures from its own touch down.
				mStartY = -1;
				// 下拉不是点击: 不把它交给列表当作点了起点那一行
				if (mState == STATE_RELEASE || mState == STATE_PULL) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				if (mState == STATE_RELEASE) {
					// Letting go past the header height starts a refresh; a shorter pull snaps the
					// header back.
					update2RefreshStatus();
				} else if (mState == STATE_PULL) {
					setState(STATE_DONE);
				}
				break;
			default:
				break;
		}
		// Reached for every event except a move that the pull consumed.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onChanged();
		}
		if (mListViewScrollListener != null) {
			mListViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// A first-row top at or below 0 means the list is scrolled fully to the top, not merely
		// showing part of row 0.
		if (firstVisibleItem == 0 && mScrollTopListener != null && getChildCount() > 0 && getChildAt(0).getTop() >= 0) {
			mScrollTopListener.listScrollTop();
		}
		// Example: with 20 items, first visible 15 and 5 visible reaches 20, so onMore fires once,
		// and mLoadingMore then blocks repeats until loadMoreComplete.
		if (mFooterShown && !mLoadingMore && mState != STATE_REFRESHING && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && mPullDownListener != null) {
			mLoadingMore = true;
			mPullDownListener.onMore();
		}
	}
}
