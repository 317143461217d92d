/*
 * Rebuilds a flow of clickable text views, one per keyword, each time loadSearchKeyData is called.
 * Each view keeps its own keyword for the click and reads mListener at tap time, so a listener set
 * later still gets the taps.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.ui.widget.flowlayout.FlowLayout;

import java.util.List;

/**
 * 推荐搜索词: shows the recommended keywords; a tap on one hands it to the listener.
 */
public class SearchRecommonKeyView extends FlowLayout {

	public interface OnRecommonKeyClickListener {
		void onKeyClick(String key);
	}

	private OnRecommonKeyClickListener mListener;

	public SearchRecommonKeyView(Context context) {
		super(context);
	}

	public SearchRecommonKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRecommonKeyClickListener(OnRecommonKeyClickListener listener) {
		mListener = listener;
	}

	public void loadSearchKeyData(List<String> keys) {
		// Old keywords are removed first, so a null list leaves the view empty.
		removeAllViews();
		if (keys == null) {
			return;
		}
		// 8 dp converted to pixels: the horizontal padding is that value and the vertical padding
		// half of it.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (final String key : keys) {
			TextView tv = new TextView(getContext());
			tv.setText(key);
			tv.setPadding(pad, pad / 2, pad, pad / 2);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onKeyClick(key);
					}
				}
			});
			addView(tv);
		}
	}
}
