/*
 * Base for views that show one gift message built from IM user info; subclasses supply showGift,
 * stop and recycle and share the isShowing flag that isShowing() reports.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;

/**
 * 直播间里展示一条礼物消息的 View: showGift 开始, stop 结束, recycle 释放
 */
public abstract class AbstractGiftView extends RelativeLayout {

	/**
	 * This class never writes the flag; only subclasses set and clear it.
	 */
	protected boolean isShowing;

	public AbstractGiftView(Context context) {
		super(context);
	}

	public AbstractGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void showGift(ImExtUserInfo info);

	public boolean isShowing() {
		return isShowing;
	}

	public abstract void stop();

	public abstract void recycle();
}
