/*
 * A LinearLayout that keeps a checked flag and exposes it as the state_checked drawable state, so
 * selector drawables react when a caller checks, unchecks or toggles it through Checkable.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CategoryCheckableLayout extends LinearLayout implements Checkable{

	public CategoryCheckableLayout(Context context) {
		super(context);
	}

	public CategoryCheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mChecked = false;

	private static final int[] mCheckedStateSet={android.R.attr.state_checked};

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so the checked state can be merged into the array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(isChecked()){
			mergeDrawableStates(drawableState, mCheckedStateSet);
		}
		return drawableState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked= checked;
		// Rebuilding the drawable state makes the change visible at once.
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		if(mChecked){
			setChecked(false);
		}else{
			setChecked(true);
		}
	}

}
