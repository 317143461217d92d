package com.belvilor.android.general_video.utils;

import android.app.Activity;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色: with a translucent status bar, a view of the status bar's height laid at the top of
 * the window shows the tint, and the window's content starts below it.
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		mStatusBarTintView = new View(activity);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		// the content starts under the tint, as a translucent status bar's fitting window would lay it
		View content = mStatusBarTintView.getRootView().findViewById(android.R.id.content);
		final int top = enabled ? mStatusBarTintView.getLayoutParams().height : 0;
		content.setPadding(0, top, 0, 0);
		// and, the window being no longer resized for the keyboard, ends above the keyboard that its insets give
		ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				v.setPadding(0, top, 0, insets.getSystemWindowInsetBottom());
				return insets;
			}
		});
	}

	public void setStatusBarTintResource(int resId) {
		mStatusBarTintView.setBackgroundResource(resId);
	}
}
