/*
 * Turns raw touch events on a player view into taps, one-direction drags and a release for a
 * GestureListener. handleTouch feeds each event to a GestureDetector, whose callbacks reset the
 * drag direction on down and fix it on the first scroll. handleTouch then reports up or cancel
 * itself.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 播放窗的手势: 单击, 横向拖动 (进度), 左/右半边竖向拖动 (亮度/音量), 抬起
 */
public class GestureHelper {

	public interface GestureListener {
		void onDown();

		void onSingleTap();

		/** percent: 从按下起横向拖动占宽度的比例, 向右为正 */
		void onHorizontalScroll(float percent);

		/** percent: 竖向拖动占高度的比例, 向上为正 */
		void onVerticalScroll(boolean left, float percent);

		void onUp();
	}

	private Context mContext;
	private GestureDetector mDetector;
	private GestureListener mListener;
	/** 0 未定, 1 横向, 2 竖向: 一次拖动只走一个方向 */
	private int mScrollMode;

	public GestureHelper(Context context) {
		mContext = context;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScrollMode = 0;
				if (mListener != null) {
					mListener.onDown();
				}
				// Returning true here makes the detector go on to report scrolls and taps for this
				// touch.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mListener == null || e1 == null) {
					return false;
				}
				if (mScrollMode == 0) {
					// Ties go to horizontal; e.g. a first step of 5 px across and 3 px down locks
					// the drag horizontal until the next down.
					mScrollMode = Math.abs(distanceX) >= Math.abs(distanceY) ? 1 : 2;
				}
				android.util.DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				if (mScrollMode == 1) {
					// Horizontal reports the total offset from the press. Vertical reports only
					// this step's distance, positive upward since distanceY is the old y minus the
					// new one.
					mListener.onHorizontalScroll((e2.getX() - e1.getX()) / dm.widthPixels);
				} else {
					mListener.onVerticalScroll(e1.getX() < dm.widthPixels / 2f, distanceY / dm.heightPixels);
				}
				return true;
			}
		});
	}

	public void setGestureListener(GestureListener listener) {
		mListener = listener;
	}

	public void handleTouch(MotionEvent event) {
		mDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
			mListener.onUp();
		}
	}
}
