/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.dmc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.general_video.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.general_video.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.general_video.dlna.cling.model.meta.Service;

public class GetTransportInfoCallback extends ActionCallback {
	private final Handler mHandler;
	private final int mWhat;

	public GetTransportInfoCallback(Service service, Handler handler, boolean isSetUrl, int what) {
		super(service, "GetTransportInfo");
		mHandler = handler;
		mWhat = what;
	}

	@Override
	protected void success(String[] answer) {
		// a renderer that holds the uri and is not playing yet is told to play
		if (!"PLAYING".equals(answer[0])) {
			mHandler.sendEmptyMessage(mWhat);
		}
	}

	@Override
	protected void failure(String message) {
		mHandler.sendEmptyMessage(0);
	}
}
