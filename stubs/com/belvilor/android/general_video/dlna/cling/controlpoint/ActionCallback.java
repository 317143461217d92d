/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.controlpoint;

import com.belvilor.android.general_video.dlna.cling.model.meta.Service;

/** One control action on a service, run by the control point; its answer goes to success or failure. */
public abstract class ActionCallback implements Runnable {

	protected final Service mService;
	private final String mAction;
	private final String[] mArgs;

	protected ActionCallback(Service service, String action, String... args) {
		mService = service;
		mAction = action;
		mArgs = args;
	}

	@Override
	public void run() {
		String[] answer;
		try {
			answer = mService.getDevice().invoke(mService.getType(), mAction, mArgs);
		} catch (Exception e) {
			failure(e.getMessage());
			return;
		}
		success(answer);
	}

	protected void success(String[] answer) {
	}

	protected void failure(String message) {
	}
}
