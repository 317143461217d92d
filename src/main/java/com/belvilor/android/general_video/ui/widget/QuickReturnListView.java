/*
 * Extends ScrollOverListView to react to scrolling based on the direction the finger last dragged.
 * onTouch records whether a finger is down and which way it moved beyond the touch slop;
 * onListViewScroll acts on that. With no sticky view set, scrolls during a touch are reported to
 * an OnListViewMoveListener as up or down. With a sticky view, that bar is shown or hidden
 * depending on the first visible child and the drag direction. A visibility listener is also told
 * when a chosen view reaches or leaves the top.
 */
package com.belvilor.android.general_video.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.belvilor.android.general_video.R;

/**
 * 带有悬疑栏的下拉刷新ListView.
 */
public class QuickReturnListView extends ScrollOverListView implements ScrollOverListView.OnListViewScrollListener,
		View.OnTouchListener {

	/**
	 * 封面ListView头部
	 */
	private View mHeaderView;

	/**
	 * 封面固定栏
	 */
	private View mStickyView;

	/**
	 * 封面出现动画
	 */
	public Animation mInAnim;

	/**
	 * 封面消失动画
	 */
	public Animation mOutAnim;

	/**
	 * 向上移动
	 */
	private boolean isMoveUp = false;

	/**
	 * 自动滑动 ,由程序触发, 而非用户触摸.
	 */
	private boolean autoScroll = true;

	private OnViewVisibleChangeListener mListener;

	private View mChangeView;

	/**
	 * Last value sent to mListener; it starts false, and only a change of value fires a callback.
	 */
	private boolean mChangeViewVisible;

	public interface OnViewVisibleChangeListener {
		/**
		 * 显示或隐藏
		 * 
		 * @param visible
		 */
		public void onViewVisibleChange(boolean visible);
	}

	public QuickReturnListView(Context context) {
		super(context);
		init();
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public QuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnListViewScrollListener(this);
		addTouchListener(this);

		mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
	}

	/**
	 * 设置封面头部和封面吸附栏
	 * 
	 * @param headerView 封面头部
	 * @param stickyView 封面吸附
	 */
	public void setCoverLayView(View headerView, View stickyView) {
		mHeaderView = headerView;
		mStickyView = stickyView;
	}

	/**
	 * 设置指定view 是否可见的监听器
	 * 
	 * @param changeView
	 * @param listener
	 */
	public void setViewVisibleChangeListener(View changeView, OnViewVisibleChangeListener listener) {
		this.mChangeView = changeView;
		this.mListener = listener;
	}

	/**
	 * Y of the last down event, set in dispatchTouchEvent and onTouch and reset on UP or CANCEL.
	 * It is not moved during MOVE, so direction is measured against the down point.
	 */
	private int mMotionY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here, before the event is passed on, as well as in onTouch.
			mMotionY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A move counts only beyond the slop. For example, with a 16 px slop and a down at 300, a
		// move to 290 keeps the old direction, while a move to 280 sets isMoveUp true.
		int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionY = (int) event.getY();
			autoScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (y - mMotionY > 0 && Math.abs(y - mMotionY) > touchSlop) {
				// 手指向下移动
				isMoveUp = false;
			} else if (y - mMotionY < 0 && Math.abs(y - mMotionY) > touchSlop) {
				// 手指向上移动
				isMoveUp = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			autoScroll = true;
			mMotionY = y;
			break;
		default:
			break;
		}
		// Returning false leaves the event to the list, so scrolling still works.
		return false;
	}

	private OnListViewMoveListener mMoveListener;

	public interface OnListViewMoveListener {
		void moveUpListener();

		void moveDownListener();
	}

	public void setOnListViewMoveListener(OnListViewMoveListener l) {
		this.mMoveListener = l;
	}

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mStickyView == null) {
			// autoScroll is false only between DOWN and UP or CANCEL, so scrolls after the finger
			// lifts are not reported.
			if (!autoScroll) {
				if (isMoveUp) {// 向上移动
					if (mMoveListener != null)
						mMoveListener.moveUpListener();
				} else {// 向下移动
					if (mMoveListener != null)
						mMoveListener.moveDownListener();
				}
			}
		} else {
			// Child 0 is the first visible row, not necessarily adapter position 0.
			View topView = view.getChildAt(0);
			if (topView == null) {
				mStickyView.setVisibility(View.GONE);
			} else {
				// While the cover header is on top, the bar shows once the header's top reaches
				// the list top, with no animation; clearAnimation stops any running slide first.
				if (topView == mHeaderView) {// 封面头部
					mStickyView.clearAnimation();
					if (topView.getTop() <= 0) {
						mStickyView.setVisibility(View.VISIBLE);
					} else {
						mStickyView.setVisibility(View.GONE);
					}
				} else if (topView == getPullHeaderView()) {// 箭头头部
					mStickyView.clearAnimation();
					mStickyView.setVisibility(View.GONE);
				} else if (isMoveUp) {// 向上移动
					setStickyHeaderVisible(false);
				} else {// 向下移动
					setStickyHeaderVisible(true);
				}
			}

			calculateChangeView(topView);
		}
	}

	/**
	 * 设置展示固定栏
	 * 
	 * @param visible
	 */
	private void setStickyHeaderVisible(boolean visible) {
		// Animates only on an actual change, so repeated scroll callbacks in the same direction do
		// not restart the slide.
		if (visible) {
			if (mStickyView.getVisibility() == View.GONE) {
				mStickyView.startAnimation(mInAnim);
				mStickyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mStickyView.getVisibility() == View.VISIBLE) {
				mStickyView.startAnimation(mOutAnim);
				mStickyView.setVisibility(View.GONE);
			}
		}
	}

	private void calculateChangeView(View topView) {
		if (topView != null && mListener != null) {
			// The change view, the pull header or the cover header at the top counts as visible;
			// any other first row counts as hidden.
			if (topView == mChangeView || topView == getPullHeaderView() || topView == mHeaderView) {
				if (!mChangeViewVisible) {
					mChangeViewVisible = true;
					mListener.onViewVisibleChange(true);
				}
			} else {
				if (mChangeViewVisible) {
					mChangeViewVisible = false;
					mListener.onViewVisibleChange(false);
				}
			}
		}
	}

}
