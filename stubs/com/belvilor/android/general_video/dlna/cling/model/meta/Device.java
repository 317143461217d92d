/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.model.meta;

import com.belvilor.android.general_video.dlna.cling.model.types.ServiceType;

import java.util.Map;

/** A device on the network: its name and the services it offers. */
public class Device {

	private final String mName;
	private final Map<String, Service> mServices = new java.util.HashMap<String, Service>();

	protected Device(String name, String... serviceTypes) {
		mName = name;
		for (String type : serviceTypes) {
			mServices.put(type, new Service(this, type));
		}
	}

	/** The service of that type, or null. */
	public Service findService(ServiceType type) {
		return mServices.get(type.getType());
	}

	public String getFriendlyName() {
		return mName;
	}

	/** Runs a control action on this device; the answer is null or its values. */
	public String[] invoke(String serviceType, String action, String... args) throws Exception {
		throw new UnsupportedOperationException(action);
	}
}
