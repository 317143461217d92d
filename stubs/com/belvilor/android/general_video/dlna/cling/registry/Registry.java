/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.registry;

import com.belvilor.android.general_video.dlna.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

/** The devices found, told to the listeners as they come and go. */
public class Registry {

	/** What a search finds on this network: the run adds stand-in renderers here. */
	public static final List<Device> LAN = new ArrayList<Device>();

	private final List<RegistryListener> mListeners = new ArrayList<RegistryListener>();
	private final List<Device> mDevices = new ArrayList<Device>();
	private boolean mPaused;

	public synchronized void addListener(RegistryListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeListener(RegistryListener listener) {
		mListeners.remove(listener);
	}

	public synchronized void addDevice(Device device) {
		if (mPaused || mDevices.contains(device)) {
			return;
		}
		mDevices.add(device);
		for (RegistryListener l : new ArrayList<RegistryListener>(mListeners)) {
			l.deviceAdded(this, device);
		}
	}

	public synchronized void removeAllRemoteDevices() {
		for (Device device : new ArrayList<Device>(mDevices)) {
			mDevices.remove(device);
			for (RegistryListener l : new ArrayList<RegistryListener>(mListeners)) {
				l.deviceRemoved(this, device);
			}
		}
	}

	public synchronized List<Device> getDevices() {
		return new ArrayList<Device>(mDevices);
	}

	public synchronized void shutdown() {
		mPaused = true;
		mDevices.clear();
	}

	public synchronized void resume() {
		mPaused = false;
	}
}
