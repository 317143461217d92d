/*
 * Grid of the user's categories in which an editable entry is dragged as a floating bitmap window
 * while the other cells shift with translate animations. On touch-down it records the coordinates;
 * when the adapter is not editing it installs a DragLongClickListener built from that event. While
 * a drag copy exists or the adapter reports editing, the first ACTION_MOVE snapshots the touched
 * cell into a WindowManager window. Later moves reposition that window and animate neighbours
 * toward the slot under the finger. Up or cancel removes the window, records the drop position and
 * flags the adapter as dragging; static accessors expose private state to the helper listeners.
 */
package com.belvilor.android.general_video.ui.widget.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_video.R;

import com.belvilor.android.framework.utils.ScreenUtil;
import unnamed.DragLongClickListener;
import unnamed.ShiftAnimationListener;
import unnamed.UserCategoryAdapter;

public class CategoryDragGridView extends GridView {

	/**
	 * Both touch handlers set downX/downY and lastX/lastY from the same down event; startDrag
	 * measures the grab point inside the cell from lastX/lastY.
	 */
	public int downY;
	public int downX;

	/*
	 * 下标pos
	 */
	public int dragPosition;

	/**
	 * 将要拖动的选项的新pos
	 */
	private int dropPosition;
	/**
	 * Finger position relative to the dragged cell's top-left. It is subtracted from raw
	 * coordinates so the floating copy keeps the same grab point.
	 */
	private int pointOffsetX;
	private int pointOffsetY;
	/**
	 * dragView is the floating ImageView added to the window manager and is non-null while a copy
	 * is shown; dragItem is the grid cell the copy was taken from.
	 */
	private View dragView = null;
	private ViewGroup dragItem = null;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;

	/**
	 * Column count used by the row arithmetic and the shift logic; it is a fixed field, not read
	 * from the GridView's own column setting.
	 */
	private int columnNum = 4;
	private int downPosition;
	/**
	 * The floating copy is drawn at 1.2 times the cell's size. Example: a 200×90 cell becomes a
	 * 240×108 window.
	 */
	private double scaleFactor = 1.2D;
	
	/**
	 * init converts spacingX from dp to pixels; spacingY keeps its literal value.
	 */
	private int spacingX = 15;
	private int spacingY = 15;

	/**
	 * Static accessors give the helper listeners that hold this grid read and write access to
	 * private drag state; each setter returns the value it stored.
	 */
	public static int getTotalItems(CategoryDragGridView view) {
		return view.totalItems;
	}

	public static int setDownPosition(CategoryDragGridView view, int downPosition) {
		view.downPosition = downPosition;
		return downPosition;
	}

	public static ViewGroup setDragItem(CategoryDragGridView view, ViewGroup dragItem) {
		view.dragItem = dragItem;
		return dragItem;
	}

	public static boolean setMoved(CategoryDragGridView view, boolean moved) {
		view.moved = moved;
		return moved;
	}

	public static int getColumnNum(CategoryDragGridView view) {
		return view.columnNum;
	}

	public static int setItemHeight(CategoryDragGridView view, int itemHeight) {
		view.itemHeight = itemHeight;
		return itemHeight;
	}

	public static int getRemainder(CategoryDragGridView view) {
		return view.remainder;
	}

	public static int setItemWidth(CategoryDragGridView view, int itemWidth) {
		view.itemWidth = itemWidth;
		return itemWidth;
	}

	public static int setTotalItems(CategoryDragGridView view, int totalItems) {
		view.totalItems = totalItems;
		return totalItems;
	}

	public static Vibrator getVibrator(CategoryDragGridView view) {
		return view.vibrator;
	}

	public static int setRemainder(CategoryDragGridView view, int remainder) {
		view.remainder = remainder;
		return remainder;
	}

	public static void invokeEndDrag(CategoryDragGridView view) {
		view.endDrag();
	}

	public static int setRowCount(CategoryDragGridView view, int rowCount) {
		view.rowCount = rowCount;
		return rowCount;
	}

	public static OnItemLongListener getOnItemLongListener(CategoryDragGridView view) {
		return view.onItemLongListener;
	}

	public static int setPointOffsetX(CategoryDragGridView view, int pointOffsetX) {
		view.pointOffsetX = pointOffsetX;
		return pointOffsetX;
	}

	public static String getLastAnimationInfo(CategoryDragGridView view) {
		return view.lastAnimationInfo;
	}

	public static int getDownPosition(CategoryDragGridView view) {
		return view.downPosition;
	}

	public static int setPointOffsetY(CategoryDragGridView view, int pointOffsetY) {
		view.pointOffsetY = pointOffsetY;
		return pointOffsetY;
	}

	public static int getDropPosition(CategoryDragGridView view) {
		return view.dropPosition;
	}

	public CategoryDragGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CategoryDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryDragGridView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Set by startDrag, or by helpers through the setters, to describe the grid when a drag
	 * begins.
	 */
	private int rowCount;
	private int remainder;
	private int itemHeight;
	private int totalItems;
	private int itemWidth;
	public int lastX;
	public int lastY;

	private OnItemLongListener onItemLongListener;
	private Vibrator vibrator;
	/**
	 * While moved is true, moves only reposition the floating copy and do not call shiftItems;
	 * startDrag resets it to false.
	 */
	private boolean moved = false;
	private int animIndex;
	/**
	 * Difference between raw screen and view-local coordinates when the drag starts.
	 */
	public int offsetY;
	public int offsetX;

	/**
	 * String form of the animation started on the drop cell, read by helpers through
	 * getLastAnimationInfo.
	 */
	private String lastAnimationInfo;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Fetched once here and handed to helpers through getVibrator.
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		spacingX = ScreenUtil.dip2px(context, spacingX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down events arrive here before the children see them. Outside editing a fresh
		// DragLongClickListener is built from each down event; while editing, long clicks are
		// turned off so a drag starts from movement instead.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			boolean isEditing = ((UserCategoryAdapter) getAdapter())
					.isEditing();
			if (isEditing) {
				setOnItemLongClickListener(null);
			} else {
				setOnItemClickListener(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 拖动条目监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The drag path runs when a floating copy exists for a valid position, or whenever the
		// adapter reports editing; && binds tighter than ||.
		if (dragView != null && dragPosition != INVALID_POSITION
				|| ((UserCategoryAdapter) getAdapter()).isEditing()) {
			boolean handled = super.onTouchEvent(ev);
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				lastX = (int) ev.getX();
				downY = (int) ev.getY();
				lastY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The first move creates the floating copy; later moves make it follow the finger
				// and, until moved is set, shift the neighbouring cells.
				if (dragView == null) {
					startDrag(ev);
				} else {
					updateDragWindow(x, y, (int) ev.getRawX(),
							(int) ev.getRawY());
					if (!moved) {
						shiftItems(x, y);
					}

					int tempPosition = pointToPosition(x, y);
					if (tempPosition != INVALID_POSITION) {
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// Up or cancel removes the copy, records the drop position under the release
				// point, flags the adapter and lets ancestors intercept touches again.
				removeDragView();
				beginDrag(x, y);
				requestDisallowInterceptTouchEvent(false);
			}

			break;
			default:
			}
			return handled;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The window is placed at the raw screen point minus the grab offset so the copy stays under
	 * the same spot of the finger, and it is dimmed to 60% opacity.
	 */
	private void updateDragWindow(int eventX, int eventY, int x, int y) {
		if (dragView != null) {
			windowParams.alpha = 0.6F;
			windowParams.x = x - pointOffsetX;
			windowParams.y = y - pointOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);
		}
	}

	/**
	 * Long-press callback, set through setOnItemLongListener and read by helpers through
	 * getOnItemLongListener.
	 */
	public static interface OnItemLongListener {
		public abstract void onItemLongClick(AdapterView<?> adapterview,
				View view, int position, long id);
	}

	public void setOnItemLongListener(OnItemLongListener listener) {
		onItemLongListener = listener;
	}

	/**
	 * dropPosition becomes INVALID_POSITION when the release falls outside every cell; the adapter
	 * is flagged and redrawn in either case.
	 */
	private void beginDrag(int x, int y) {
		dropPosition = pointToPosition(x, y);
		UserCategoryAdapter adapter = (UserCategoryAdapter) getAdapter();
		adapter.setDragging(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 执行拖动
	 */
	public void setOnItemClickListener(MotionEvent ev) {
		setOnItemLongClickListener(new DragLongClickListener(this, ev));
	}

	/**
	 * Returns early for points outside any cell, out-of-range positions and non-editable
	 * categories. Row count rounds up: 10 items in 4 columns give rowCount 2 with remainder 2,
	 * which then becomes 3.
	 */
	private void startDrag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		dragPosition = downPosition = pointToPosition(x, y);
		if (dragPosition == INVALID_POSITION) {
			return;
		}

		if (dragPosition < 0 || dragPosition >= getAdapter().getCount()) {
			return;
		}

		Category category = (Category) (((UserCategoryAdapter) getAdapter())
				.getList().get(dragPosition));
		if (!category.isEditable) {
			return;
		}

		// getChildAt counts from the first visible position, hence the subtraction.
		ViewGroup item = (ViewGroup) getChildAt(dragPosition
				- getFirstVisiblePosition());
		TextView itemText = (TextView) item
				.findViewById(R.id.tv_category_area);
		itemText.setSelected(true);
		itemText.setEnabled(false);
		itemHeight = item.getHeight();
		itemWidth = item.getWidth();
		totalItems = getCount();
		rowCount = totalItems / columnNum;
		remainder = totalItems % columnNum;
		if (remainder != 0) {
			rowCount++;
		}

		// The grab offset uses lastX/lastY from the down event, not the current move point, so the
		// copy appears where the cell was pressed.
		pointOffsetX = lastX - item.getLeft();
		pointOffsetY = lastY - item.getTop();
		offsetX = (int) (ev.getRawX() - x);
		offsetY = (int) (ev.getRawY() - y);
		dragItem = item;
		item.destroyDrawingCache();
		item.setDrawingCacheEnabled(true);
		// The cell is copied before it is hidden; endDrag clears the adapter's dragging flag, and
		// requestDisallowInterceptTouchEvent keeps ancestor views from taking the rest of the
		// gesture.
		createDragView(Bitmap.createBitmap(item.getDrawingCache()),
				(int) ev.getRawX(), (int) ev.getRawY());
		endDrag();
		item.setVisibility(View.INVISIBLE);
		moved = false;
		requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Any previous copy is removed first, so only one floating window exists. Top-left gravity
	 * makes x and y screen pixels, and the size is scaled by scaleFactor.
	 */
	public void createDragView(Bitmap bitmap, int x, int y) {
		removeDragView();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - pointOffsetX;
		windowParams.y = y - pointOffsetY;
		windowParams.width = (int) ((double) bitmap.getWidth() * scaleFactor);
		windowParams.height = (int) ((double) bitmap.getHeight() * scaleFactor);
		windowParams.flags = 8 | 16 | 128 | 256;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);

		windowManager = (WindowManager) getContext().getSystemService(
				"window");
		windowManager.addView(imageView, windowParams);
		dragView = imageView;
	}

	private void removeDragView() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int arg0, int arg1) {
		// An AT_MOST spec of Integer.MAX_VALUE >> 2 (shifted to stay clear of MeasureSpec's mode
		// bits) lets the grid measure every row, so it takes its full height inside a scrolling
		// parent.
		super.onMeasure(arg0, MeasureSpec.makeMeasureSpec(
				java.lang.Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private void endDrag() {
		UserCategoryAdapter adapter = (UserCategoryAdapter) getAdapter();
		adapter.setDragging(false);
	}

	/**
	 * x and y are fractions of the cell's own size, so 1.0 moves one cell width or height;
	 * fillAfter holds the cell at its shifted place after 300 ms.
	 */
	public Animation createSwapAnimation(float x, float y) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, x,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, y);
		anim.setFillAfter(true);
		anim.setDuration(300L);
		return anim;
	}

	/**
	 * Acts only on an editable cell other than the dragged one. dragPosition is reset to
	 * downPosition, so the step count, dropPosition minus dragPosition, runs from where the drag
	 * began.
	 */
	public void shiftItems(int x, int y) {

		int toPosition = pointToPosition(x, y);
		if (toPosition != INVALID_POSITION && toPosition != dragPosition) {
			Category category = ((Category) (((UserCategoryAdapter) getAdapter())
					.getList().get(toPosition)));
			if (!category.isEditable) {
				return;
			}
			dropPosition = toPosition;

			if (dragPosition != downPosition) {
				dragPosition = downPosition;
			}

			int movesteps;
			if (dragPosition == downPosition
					|| dragPosition != dropPosition) {
				movesteps = dropPosition - dragPosition;
			} else {
				movesteps = 0;
			}

			if (movesteps != 0) {
				int moveSteps = Math.abs(movesteps);
				if (toPosition != dragPosition) {
					(getChildAt(dragPosition))
							.setVisibility(View.INVISIBLE);
					// One step is a cell plus its gap, in cell units. Example: itemWidth 150 and
					// spacingX 30 px give 30/150 + 1 = 1.2.
					float itemSpacingX = (float) spacingX / (float) itemWidth + 1.0F;
					float itemSpacingY = (float) spacingY / (float) itemHeight + 1.0F;
					for (int i = 0; i < moveSteps; i++) {
						float moveX;
						float moveY;

						// 向右移动
						if (movesteps > 0) {
							animIndex = dragPosition + i + 1;
							if (dragPosition / columnNum == animIndex
									/ columnNum) {
								moveX = -itemSpacingX;
								moveY = 0.0F;
							} else {
								if (animIndex % 4 == 0) {
									moveX = 3F * itemSpacingX;
									moveY = -itemSpacingY;
								} else {
									moveX = -itemSpacingX;
									moveY = 0.0f;
								}
							}
						} else {
							// 向左移动
							animIndex = dragPosition - i - 1;
							// Moving left mirrors this: a cell on another row whose index plus one
							// is divisible by 4 goes down one row and three steps left; the others
							// shift one step right. Example: dragging 5 to 2 moves 4 right, 3 down
							// and left, and 2 right.
							if (dragPosition / columnNum == animIndex
									/ columnNum) {
								moveX = itemSpacingX;
								moveY = 0.0F;
							} else {
								if ((animIndex + 1) % 4 == 0) {
									moveX = -3F * itemSpacingX;
									moveY = itemSpacingY;
								} else {
									moveX = itemSpacingX;
									moveY = 0.0F;
								}
							}
						}

						// Every shifted cell gets its own ShiftAnimationListener, and the drop
						// cell's animation is also kept in lastAnimationInfo.
						ViewGroup animItem = (ViewGroup) getChildAt(animIndex);
						Animation animation = createSwapAnimation(moveX, moveY);
						animItem.startAnimation(animation);
						if (animIndex == dropPosition) {
							lastAnimationInfo = animation.toString();
						}
						
						animation.setAnimationListener(new ShiftAnimationListener(CategoryDragGridView.this));
					}
				}
			}

		}
	}
}
