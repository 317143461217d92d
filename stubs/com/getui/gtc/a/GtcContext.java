/*
 * Stand-in for Getui's GTC core (served by no registry): the shared state that GtcManager.init
 * fills and hands to its init task.
 */
package com.getui.gtc.a;

import android.content.Context;

public class GtcContext {

	private static final GtcContext sInstance = new GtcContext();

	public Context context;

	/** Set by InitTask once the core has started for context. */
	public volatile boolean initialized;

	public static GtcContext getInstance() {
		return sInstance;
	}
}
