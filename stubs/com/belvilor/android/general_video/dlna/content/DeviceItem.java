/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.content;

import com.belvilor.android.general_video.dlna.cling.model.meta.Device;

/** A device in the devices list, shown by its name. */
public class DeviceItem {

	private final Device mDevice;

	public DeviceItem(Device device) {
		mDevice = device;
	}

	public Device getDevice() {
		return mDevice;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceItem && ((DeviceItem) o).mDevice == mDevice;
	}

	@Override
	public int hashCode() {
		return mDevice.hashCode();
	}

	@Override
	public String toString() {
		return mDevice.getFriendlyName();
	}
}
