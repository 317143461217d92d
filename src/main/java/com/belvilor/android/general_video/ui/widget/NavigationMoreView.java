/*
 * Wraps one centred TextView, sized as a full-width row whose height is the topic_bar_item_height
 * dimension, meant for a LinearLayout parent. Callers set its text and click listener through this
 * class and take the view from getView to add to a layout.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;

public class NavigationMoreView {
	private TextView mContentView;

	public NavigationMoreView(Context context) {
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources()
				.getDimensionPixelSize(R.dimen.topic_bar_item_height));

		mContentView = new TextView(context);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setTextColor(context.getResources().getColor(R.color.blue_normal));
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2.1310999E09F);
		mContentView.setLayoutParams(pm);
	}

	public TextView getView() {
		// Each call sets the text size in pixels from the text_size_small dimension, replacing the
		// size set in the constructor.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) WaquApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_small));
		return mContentView;
	}

	public void setStatus(String text) {
		mContentView.setText(text);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mContentView.setOnClickListener(listener);
	}
}
