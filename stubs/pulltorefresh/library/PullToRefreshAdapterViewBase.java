/*
 * Stand-in for the outside pull-to-refresh library (package pulltorefresh.library), which no
 * registry serves. Written from the app's calls only: a frame around a list view that reports
 * the list's scroll state (0 idle, 1 touch scroll, 2 fling) to one listener.
 */
package pulltorefresh.library;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends FrameLayout implements AbsListView.OnScrollListener {

	public interface OnListViewScrollChangeListener {
		void onListViewScrollChanged(int newState);
	}

	protected final T mRefreshableView;
	private OnListViewScrollChangeListener mScrollChangeListener;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		mRefreshableView = createRefreshableView(context);
		mRefreshableView.setOnScrollListener(this);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnListViewScrollChangeListener(OnListViewScrollChangeListener listener) {
		mScrollChangeListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollChangeListener != null) {
			mScrollChangeListener.onListViewScrollChanged(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
