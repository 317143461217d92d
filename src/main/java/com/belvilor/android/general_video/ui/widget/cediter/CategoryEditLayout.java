/*
 * Channel editing panel: the user's categories sit in a draggable grid and the remaining
 * categories in a second grid, and an entry moves between them with a flying snapshot animation.
 * show() stores the host activity, makes the panel visible and plays the open animation. Closing
 * goes through finishEditing and closeEditor, which hide the panel either at once or after a
 * slide-out. When the user adapter reports editable, choosing a category first saves the order
 * through saveCategoryOrder and then refreshes the activity and both adapters. The public static
 * methods expose private views, adapters and methods to the runnables and animation listeners
 * built here, each of which receives this layout.
 */
package com.belvilor.android.general_video.ui.widget.cediter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.UserRecommendActivity;
import com.belvilor.android.general_video.ui.widget.grid.CategoryDragGridView;
import com.belvilor.android.general_video.ui.widget.grid.GridViewForScrollView;

import java.util.List;

import unnamed.AddItemRunnable;
import unnamed.CategoryEditHandler;
import com.belvilor.android.general_video.utils.CategoryHelper;
import unnamed.DeleteItemRunnable;
import unnamed.HideAnimationListener;
import unnamed.HideRunnable;
import unnamed.MoveAnimationListener;
import unnamed.OtherCategoryAdapter;
import unnamed.SaveCategoryOrderTask;
import com.belvilor.android.framework.analytics.Analytics;
import unnamed.UserCategoryAdapter;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 频道编辑布局
 */
public class CategoryEditLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CategoryDragGridView.OnItemLongListener {

	/**
	 * Grid of the user's categories, filled from CategoryHelper.getFavCategory in refreshData; it
	 * reports long presses back to this layout through OnItemLongListener.
	 */
	private CategoryDragGridView userGridView;

	private UserCategoryAdapter userAdapter;

	/**
	 * Grid of the categories outside the user's list, filled from the dao's getOtherCategories in
	 * refreshData.
	 */
	private GridViewForScrollView otherGridView;
	private OtherCategoryAdapter otherAdapter;
	/**
	 * Container that receives the slide-in animation on open and the slide-out animation on close.
	 */
	private LinearLayout contentLayout;

	/**
	 * Only one of doneText and doneIcon is shown at a time: showEditMode shows the icon and hides
	 * the text, and hideEditMode does the reverse; onClick tells them apart by identity.
	 */
	private TextView doneText;
	private ImageView doneIcon;

	private String textSizeNormal = "text_size_normal";
	/**
	 * Set only in show(), so dismiss, onClick and the item handlers, which all call the activity,
	 * need show to have run first.
	 */
	private UserRecommendActivity activity;

	/**
	 * 移动动画进行中时忽略条目点击
	 */
	private boolean isAnimating = false;
	/**
	 * Handler built with this layout and handed to the helper classes through getHandler.
	 */
	private Handler handler = new CategoryEditHandler(this);

	/**
	 * Static accessors let helpers that hold this layout read its private views and adapters and
	 * call its private methods; setAnimating returns the value it stored.
	 */
	public static GridViewForScrollView getOtherGridView(CategoryEditLayout layout) {
		return layout.otherGridView;
	}

	public static void invokeHandleUserItemClick(CategoryEditLayout layout, int position,
			boolean enterFromUserScreen) {
		layout.handleUserItemClick(position, enterFromUserScreen);
	}

	public static void invokeRunMoveAnimation(CategoryEditLayout layout, View moveView,
			int[] startLocation, int[] endLocation, GridView destGridView) {
		layout.runMoveAnimation(moveView, startLocation, endLocation, destGridView);
	}

	public static boolean setAnimating(CategoryEditLayout layout, boolean isAnimating) {
		layout.isAnimating = isAnimating;
		return isAnimating;
	}

	public static CategoryDragGridView getUserGridView(CategoryEditLayout layout) {
		return layout.userGridView;
	}

	public static UserCategoryAdapter getUserAdapter(CategoryEditLayout layout) {
		return layout.userAdapter;
	}

	public static OtherCategoryAdapter getOtherAdapter(CategoryEditLayout layout) {
		return layout.otherAdapter;
	}

	public static Handler getHandler(CategoryEditLayout layout) {
		return layout.handler;
	}

	/**
	 * Expanded means visible; closeEditor sets GONE itself only on its non-animated path.
	 */
	public boolean isExpanded() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * The activity is stored before anything else because later clicks and dismiss read it.
	 */
	public void show(UserRecommendActivity activity) {
		this.activity = activity;
		setVisibility(View.VISIBLE);
		playOpenAnimation();
	}

	/**
	 * Uses the activity's current position and dismiss=true, which closeEditor forwards to
	 * HideRunnable or HideAnimationListener.
	 */
	public void dismiss(boolean isAnimation) {
		finishEditing(activity.getCurrentPosition(), true, isAnimation);
	}

	/**
	 * If the adapter is mid-edit, showEditMode first clears the editable flag and restores the
	 * done icon; position and dismiss then pass to closeEditor unchanged.
	 */
	private void finishEditing(int position, boolean dismiss, boolean isAnimation) {
		if(userAdapter.isEditing()){
			showEditMode();
		}
		closeEditor(position, dismiss, isAnimation);
	}



	/**
	 * Every constructor ends in initViews, which inflates the children and wires the listeners.
	 */
	public CategoryEditLayout(Context context) {
		super(context);
		initViews();
	}

	public CategoryEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CategoryEditLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CategoryEditLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	/**
	 * 处理用户列表条目点击事件
	 * 
	 * @param position
	 * @param enterFromUserScreen
	 */
	private void handleUserItemClick(final int position,
			final boolean enterFromUserScreen) {

		// The order is saved before onCategoryChosen, so it is written before the activity and the
		// adapters refresh.
		if (userAdapter.isEditable()) {
			this.saveCategoryOrder();
			// A tap from the grid uses the tapped position; otherwise the position of the
			// activity's current cid in the user list is looked up.
			if(!enterFromUserScreen){
				onCategoryChosen(position);
			}else{
				// Linear search for the current cid; when it is absent, index stays 0, the same
				// fallback as a null cid. Example: list [a, b, c] with cid b gives index 1.
				String cid = activity.getCurrentCid();
				if(!StringUtil.isNull(cid)){
					int count = userAdapter.getCount();
					int index = 0;
					for(int i=0;i < count;i++){
						Category category = (Category) userAdapter.getList().get(i);
						if(cid.equals(category.cid)){
							index = i;
							break;
						}
					}
					onCategoryChosen(index);
				}else{
					onCategoryChosen(0);
				}
			}
		} else {
			// Without the editable flag, a tap only selects the category and ends editing, with no
			// refresh; when enterFromUserScreen is true nothing happens.
			if (!enterFromUserScreen) {
				activity.selectCategory(position, false);
				activity.onCategoryEditDone();
			}
		}
	}

	/**
	 * 根据点击的条目返回频道
	 * 
	 * @param position
	 */
	private void onCategoryChosen(int position) {
		// The activity refreshes first, the two adapters next, and onCategoryEditDone runs last.
		activity.refreshCategories(position);
		userAdapter.refresh();
		otherAdapter.refresh();
		activity.onCategoryEditDone();
	}

	/**
	 * 切换编辑模式
	 */
	private void showEditMode() {
		// Clears the adapter's editable flag and shows the icon in place of the text; fillAfter
		// keeps the icon at 135° after the 300 ms rotation, the angle closeEditor's reverse
		// rotation starts from.
		userAdapter.setEditable(false);
		doneText.setVisibility(View.GONE);
		doneIcon.setVisibility(View.VISIBLE);
		RotateAnimation rotateAnimation = new RotateAnimation(
				0, 135, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		doneIcon.startAnimation(rotateAnimation);
	}

	/**
	 * 隐藏编辑模式
	 */
	private void hideEditMode() {
		// clearAnimation drops the retained 135° rotation, so the icon is unrotated if it is shown
		// again without a new animation.
		userAdapter.setEditable(true);
		doneText.setVisibility(View.VISIBLE);
		doneIcon.clearAnimation();
		doneIcon.setVisibility(View.GONE);
	}

	/**
	 * 事件响应
	 */
	@Override
	public void onClick(View v) {
		// The icon closes the panel with dismiss=true and animation; the text switches back
		// through showEditMode.
		if (v == doneIcon) {
			finishEditing(activity.getCurrentPosition(),true, true);
		} else if (v == doneText) {
			showEditMode();
		}
	}

	@Override
	public void onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press changes the mode only while the adapter is not editing.
		if (!userAdapter.isEditing()) {
			hideEditMode();
		}
	}

	/**
	 * 保存并上传频道排序
	 */
	private void saveCategoryOrder() {
		// Non-editable categories are skipped and counted in inCount, so the editable ones get
		// consecutive seq values from 0 and are saved with fav=1. Example: [fixed, A, B] gives
		// A.seq=0 and B.seq=1.
		int count = userAdapter.getCount();
		int inCount = 0;
		for (int i = 0; i < count; i++) {
			Category category = (Category) userAdapter.getList().get(i);
			if (!category.isEditable) {
				inCount++;
				continue;
			}
			category.seq = i - inCount;
			category.fav = 1;
			DaoManager.getDao(CategoryDao.class).save(category);
		}

		// Other categories take their list index as seq and fav=0, and are written with update
		// rather than save.
		int ocount = otherAdapter.getCount();
		for (int i = 0; i < ocount; i++) {
			Category category = (Category) otherAdapter.getList().get(i);
			category.seq = i;
			category.fav = 0;
			DaoManager.getDao(CategoryDao.class).update(category);
		}
		// The task is started only after both lists have been written locally.
		new SaveCategoryOrderTask(null).execute();
	}

	/**
	 * Inflates into this layout itself, then looks up the children. Both grids share this object
	 * as click listener, and onItemClick tells them apart by parent id.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_class_editor, this);

		doneText = (TextView) findViewById(R.id.tv_edit_done);
		doneIcon = (ImageView) findViewById(R.id.iv_edit_class_done);
		contentLayout = (LinearLayout) findViewById(R.id.ll_category_edit_content);
		userGridView = (CategoryDragGridView) findViewById(R.id.userGridView);

		otherGridView = (GridViewForScrollView) findViewById(R.id.otherGridView);

		userAdapter = new UserCategoryAdapter(getContext());
		userGridView.setAdapter(userAdapter);

		otherAdapter = new OtherCategoryAdapter(getContext());
		otherGridView.setAdapter(otherAdapter);

		doneText.setOnClickListener(this);
		doneIcon.setOnClickListener(this);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemLongListener(this);
	}

	/**
	 * Reloads both lists from storage and notifies both adapters only after both lists are set.
	 */
	public void refreshData() {
		List<Category> userList = CategoryHelper.getFavCategory();
		userAdapter.setList(userList);

		List<Category> otherList = DaoManager.getDao(CategoryDao.class)
				.getOtherCategories();

		otherAdapter.setList(otherList);
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps during a move animation are dropped so a second item move cannot start while a
		// snapshot is in flight.
		if (isAnimating) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			// While editing, a tap on an editable user item moves it out and non-editable items
			// are ignored; in both cases the editor stays open. Outside editing, the tap closes
			// with that position and dismiss=false.
			if (userAdapter.isEditing()) {
				UserCategoryAdapter adapter = (UserCategoryAdapter) parent
						.getAdapter();
				Category category = (Category) adapter.getList().get(position);
				if (category.isEditable) {
					moveOutOfUserGrid(parent, view, position);
				}
				return;
			}
			finishEditing(position, false, true);
			break;
		case R.id.otherGridView:
			// Any tap on the other grid adds that category to the user grid, whether or not
			// editing is on.
			moveIntoUserGrid(parent, view, position);
			break;
		}
	}

	/**
	 * 从用户列表中移除用户频道
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */
	private void moveOutOfUserGrid(AdapterView<?> parent, View view,
			final int position) {
		// The snapshot is taken before either adapter changes, so it shows the cell as it looked
		// when tapped.
		final ImageView moveImageView = snapshotView(view);
		if (moveImageView == null) {
			return;
		}

		UserCategoryAdapter adapter = (UserCategoryAdapter) parent.getAdapter();
		TextView textView = (TextView) view
				.findViewById(R.id.tv_category_area);
		final int[] startLocation = new int[2];
		// The start point is the text area's window location, the same coordinate space
		// runMoveAnimation uses.
		textView.getLocationInWindow(startLocation);

		// The other adapter is made non-interactive and gets the category at index 0;
		// DeleteItemRunnable then receives the snapshot, start location and position after 50 ms,
		// on a new Handler bound to the calling thread's looper.
		otherAdapter.setInteractive(false);
		final Category category = (Category) adapter.getList().get(position);
		otherAdapter.addCategory(0, category);

		reportCategoryAction("del", category);

		new Handler().postDelayed(new DeleteItemRunnable(this, moveImageView,
				startLocation, position), 50L);
	}

	/**
	 * 从底部列表中加入用户频道
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */
	private void moveIntoUserGrid(AdapterView<?> parent, View view,
			final int position) {
		final ImageView moveImageView = snapshotView(view);
		if (moveImageView != null) {
			TextView textView = (TextView) view
					.findViewById(R.id.tv_category_area);
			final int[] startLocation = new int[2];
			textView.getLocationInWindow(startLocation);

			// Mirrors moveOutOfUserGrid: the user adapter is made non-interactive and gets the
			// category before AddItemRunnable runs 50 ms later.
			userAdapter.setInteractive(false);
			OtherCategoryAdapter adapter = (OtherCategoryAdapter) parent
					.getAdapter();
			final Category category = (Category) adapter.getList().get(position);
			userAdapter.addCategory(category);

			reportCategoryAction("add", category);

			new Handler().postDelayed(new AddItemRunnable(this, moveImageView,
					startLocation, position), 50L);
		}

	}

	/**
	 * 上报频道信息
	 * @param action
	 * @param category
	 */
	private void reportCategoryAction(String action,Category category){
		// Null categories are not reported; the event carries the action and the category's cid.
		if(category != null){
			Analytics.getInstance().event("chguide", new String[]{"refer:tguide",
					"ntype:" + action,"cid:"+category.cid});
		}
	}
	
	/**
	 * 移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param destGridView
	 */
	private void runMoveAnimation(View moveView, int[] startLocation,
			int[] endLocation, GridView destGridView) {

		// The view's current window location sets its margins in the overlay. TranslateAnimation
		// takes fromX, toX, fromY, toY as pixel offsets, hence the interleaving of the two arrays.
		int[] currentLocation = new int[2];
		moveView.getLocationInWindow(currentLocation);

		ViewGroup moveViewGroup = getMoveViewGroup();
		moveView = attachToMoveGroup(moveViewGroup, moveView, currentLocation);
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// With fillAfter false the view does not stay at the end point once the set ends. The
		// listener is attached after startAnimation, and it is still called because the animation
		// begins on a later frame.
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		moveView.startAnimation(moveAnimationSet);

		moveAnimationSet
				.setAnimationListener(new MoveAnimationListener(this,
						moveViewGroup, moveView, destGridView));
	}

	/**
	 * The view is added to the overlay before its LinearLayout params are set; the overlay is a
	 * LinearLayout, so these margins place the view at the given window coordinates.
	 */
	private View attachToMoveGroup(ViewGroup moveViewGroup, View view,
			int[] startLocation) {
		int startLocationX = startLocation[0];
		int startLocationY = startLocation[1];
		moveViewGroup.addView(view);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = startLocationX;
		layoutParams.topMargin = startLocationY;
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Each call adds a new full-screen LinearLayout to the activity's decor view and returns it.
	 * The context must therefore be an Activity for the cast to succeed.
	 */
	private ViewGroup getMoveViewGroup() {
		ViewGroup moveViewGroup = (ViewGroup) ((Activity) getContext())
				.getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(getContext());
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 生成视图的截图
	 * 
	 * @param view
	 * @return
	 */
	private ImageView snapshotView(View view) {
		// The cache is destroyed first so it is drawn fresh; the copy is made before disabling the
		// cache, because disabling it releases the cached bitmap.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(cache);
		return imageView;
	}

	/**
	 * 显示频道编辑页面
	 */
	private void playOpenAnimation() {
		// The icon rotates to 135° and holds there, the angle closeEditor starts its reverse
		// rotation from; clearAnimation stops any running content animation before the slide-in.
		RotateAnimation rotateAnimation = new RotateAnimation(
				0, 135, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300L);
		rotateAnimation.setFillAfter(true);
		doneIcon.startAnimation(rotateAnimation);
		
		Animation slideIn = AnimationUtils
				.loadAnimation(getContext(), R.anim.slide_in_top);
		contentLayout.clearAnimation();
		contentLayout.startAnimation(slideIn);
	}

	/**
	 * 关闭动画
	 * @param position
	 * @param dismiss 是否要消失
	 * @param isAnimation
	 */
	private void closeEditor(int position,final boolean dismiss, final boolean isAnimation) {
		// Without animation the panel is hidden at once and HideRunnable is posted for a later
		// message-loop pass. With animation the icon rotates back from 135° to 0 while the content
		// slides out, and HideAnimationListener gets the same position and dismiss values.
		if(!isAnimation){
			setVisibility(GONE);
			post(new HideRunnable(this, position, dismiss));
		}else{
			RotateAnimation rotateAnimation = new RotateAnimation(
					135, 0, 
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(300L);
			rotateAnimation.setFillAfter(true);
			doneIcon.startAnimation(rotateAnimation);

			Animation slideIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_out_top);
			slideIn.setAnimationListener(new HideAnimationListener(this, position, dismiss));
			contentLayout.clearAnimation();
			contentLayout.startAnimation(slideIn);
		}
	}
}
