/*
 * Base RelativeLayout for profile pickers, holding the selection listener and a new-version flag
 * that subclasses read while building their content.
 */
package com.belvilor.android.general_video.profile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbsProfileView extends RelativeLayout {

	protected OnSelectProfileListener mSelectProfileListener;

	/**
	 * Set only by the two-argument constructor; the other constructors leave it false.
	 */
	protected boolean mIsNewVersion;

	public AbsProfileView(Context context) {
		super(context);
	}

	public AbsProfileView(Context context, boolean isNewVersion) {
		super(context);
		this.mIsNewVersion = isNewVersion;
	}

	public AbsProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AbsProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置模式切换监听器
	 *
	 * @param listener OnSelectProfileListener
	 */
	public void setOnSelectProfileListener(OnSelectProfileListener listener) {
		mSelectProfileListener = listener;
	}

	/**
	 * ProfileItem 点击响应事件接口
	 */
	public interface OnSelectProfileListener {
		/**
		 * Receives the profile string that a subclass attached to the tapped item.
		 */
		public void onSelectProfile(String profile);
	}

}
