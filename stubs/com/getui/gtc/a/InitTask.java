/*
 * Stand-in for Getui's GTC core (served by no registry): the task that starts the core for the
 * context it is given. There is no core to start here, so it only marks the context started.
 */
package com.getui.gtc.a;

public class InitTask implements Runnable {

	private final GtcContext mContext;

	public InitTask(GtcContext context) {
		mContext = context;
	}

	@Override
	public void run() {
		mContext.initialized = mContext.context != null;
	}
}
