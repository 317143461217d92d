/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belvilor.android.general_video.dlna.cling.UpnpService;
import com.belvilor.android.general_video.dlna.cling.UpnpServiceConfiguration;
import com.belvilor.android.general_video.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.general_video.dlna.cling.registry.Registry;

/** The UPnP stack as an Android service: binding it hands out its registry and control point. */
public class AndroidUpnpServiceImpl extends Service {

	private final Registry mRegistry = new Registry();
	private final ControlPoint mControlPoint = new ControlPoint(mRegistry);

	private class LocalBinder extends Binder implements AndroidUpnpService, UpnpService, UpnpServiceConfiguration {
		@Override
		public UpnpService get() {
			return this;
		}

		@Override
		public UpnpServiceConfiguration getConfiguration() {
			return this;
		}

		@Override
		public Registry getRegistry() {
			return mRegistry;
		}

		@Override
		public ControlPoint getControlPoint() {
			return mControlPoint;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mRegistry.shutdown();
		super.onDestroy();
	}
}
