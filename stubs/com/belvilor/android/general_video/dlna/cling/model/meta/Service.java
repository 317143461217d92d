/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.model.meta;

/** One service of a device; its actions are run by the device. */
public class Service {

	private final Device mDevice;
	private final String mType;

	public Service(Device device, String type) {
		mDevice = device;
		mType = type;
	}

	public Device getDevice() {
		return mDevice;
	}

	public String getType() {
		return mType;
	}
}
