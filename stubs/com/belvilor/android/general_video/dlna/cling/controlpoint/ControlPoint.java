/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.controlpoint;

import com.belvilor.android.general_video.dlna.cling.model.meta.Device;
import com.belvilor.android.general_video.dlna.cling.registry.Registry;

/** Runs control actions (each answers at once) and searches for devices. */
public class ControlPoint {

	private final Registry mRegistry;

	public ControlPoint(Registry registry) {
		mRegistry = registry;
	}

	public void execute(ActionCallback callback) {
		callback.run();
	}

	/** Every device on the network answers the search. */
	public void search() {
		for (Device device : Registry.LAN.toArray(new Device[0])) {
			mRegistry.addDevice(device);
		}
	}
}
