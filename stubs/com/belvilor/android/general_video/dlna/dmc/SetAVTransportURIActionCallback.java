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

public class SetAVTransportURIActionCallback extends ActionCallback {
	private final Handler mHandler;

	public SetAVTransportURIActionCallback(Service service, String uri, String metaData, Handler handler, int controlType) {
		super(service, "SetAVTransportURI", uri, metaData);
		mHandler = handler;
	}

	@Override
	protected void success(String[] answer) {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void failure(String message) {
		mHandler.sendEmptyMessage(0);
	}
}
