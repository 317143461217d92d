/*
 * ViewPager subclass that only passes both standard constructors through, adding no behaviour of
 * its own.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
