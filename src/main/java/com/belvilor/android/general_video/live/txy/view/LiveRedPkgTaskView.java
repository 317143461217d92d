/*
 * A live web view that differs from AbsLiveWebView only by reporting the refer string
 * "live_red_pkg_task"; the constructors pass everything, including urlType, to the base class.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

public class LiveRedPkgTaskView extends AbsLiveWebView {

	public LiveRedPkgTaskView(Context context, String urlType) {
		super(context, urlType);
	}

	public LiveRedPkgTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveRedPkgTaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getRefer() {
		return "live_red_pkg_task";
	}

}
