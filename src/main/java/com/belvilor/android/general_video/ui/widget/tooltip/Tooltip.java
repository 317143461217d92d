/*
 * Builder collects the anchor, a text style resource and the text. Builder.show creates the
 * Tooltip, which wraps a styled TextView in a focusable PopupWindow, shows it centred above the
 * anchor at once, and returns it so the caller can dismiss it later.
 */
package com.belvilor.android.general_video.ui.widget.tooltip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 锚定在某个 View 上方的文字提示气泡, 点外面消失
 */
public class Tooltip {

	private final PopupWindow mPopupWindow;

	private Tooltip(Builder builder) {
		TextView textView = new TextView(builder.mAnchor.getContext(), null, 0, builder.mStyleRes);
		textView.setText(builder.mText);
		mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set, which, together with outside-touchable and focusable, lets a touch
		// outside close the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	private void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		View content = mPopupWindow.getContentView();
		// An unbounded measure gives the text its natural size before it is shown, which the
		// placement below needs.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// For example, an anchor at x 100 and 200 wide with a 120-wide tooltip gives x 140. y puts
		// the tooltip's bottom on the anchor's top.
		int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		int y = location[1] - content.getMeasuredHeight();
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public static class Builder {
		private final View mAnchor;
		private final int mStyleRes;
		private CharSequence mText;

		public Builder(View anchor, int styleRes) {
			mAnchor = anchor;
			mStyleRes = styleRes;
		}

		public Builder setText(CharSequence text) {
			mText = text;
			return this;
		}

		public Tooltip show() {
			Tooltip tooltip = new Tooltip(this);
			tooltip.show(mAnchor);
			return tooltip;
		}
	}
}
