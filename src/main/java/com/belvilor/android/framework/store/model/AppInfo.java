/*
 * Pairs an icon Drawable with a label for one share target.
 */
package com.belvilor.android.framework.store.model;

import android.graphics.drawable.Drawable;

/**
 * 分享目标: its icon and label.
 */
public class AppInfo {

	public Drawable icon;
	public String label;

	public AppInfo(Drawable icon, String label) {
		this.icon = icon;
		this.label = label;
	}
}
