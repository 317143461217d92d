/*
 * Live-room web panel that adds nothing to AbsLiveWebView except taking its refer from the hosting
 * live activity.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.general_video.live.txy.view.AbsLiveWebView;

public class WaquShowShopView extends AbsLiveWebView implements View.OnClickListener {

	public WaquShowShopView(Context context,String type) {
		super(context,type);
	}

	public WaquShowShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaquShowShopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The refer is read from mAvLiveActivity, so that field must be non-null whenever this is
	 * called.
	 */
	@Override
	public String getRefer() {
		return mAvLiveActivity.getRefer();
	}
}
